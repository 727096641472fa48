package app.game;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator in-process with no UI, set up as its Headless runner does, for the tests. Each
 * test class runs in a JVM of its own (surefire reuseForks=false), so the statics start fresh.
 */
public final class Host {
    /**
     * Read from GameScreen.Keys by reflection, so tests press the same bits the screen checks. If
     * a name is missing, class setup fails.
     */
    public static final int UP = key("UP"), DOWN = key("DOWN"), LEFT = key("LEFT"), RIGHT = key("RIGHT"),
            FIRE = key("FIRE"), SOFT1 = key("SOFT1"), SOFT2 = key("SOFT2");

    private static boolean started;

    /**
     * Sets the emulator up at most once per JVM, however many tests call it.
     */
    public static synchronized void start() {
        if (started)
            return;
        started = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public boolean platformRequest(String url) { return false; }

            // Resources are looked up through the current MIDlet's class, so a MIDlet must exist
            // before any resource is loaded.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
        };
        // Record stores are kept in memory. The 240x320 device matches the images the helpers draw
        // into.
        new Common(context).initParams(
                new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /** The host started and the game's MIDlet constructed in it, not yet started. */
    public static GameMidlet midlet() {
        start();
        // Reuses the existing instance, so all calls in one test class share one MIDlet.
        return GameMidlet.getInstance() != null ? GameMidlet.getInstance() : new GameMidlet();
    }

    /** A fresh screen, its splash passed, at the sound prompt. */
    public static GameScreen soundPrompt() {
        midlet();
        GameScreen screen = new GameScreen();
        // 41 updates carry the splash through to the sound prompt.
        updates(screen, 41);
        return screen;
    }

    /** A fresh screen, its splash and sound prompt passed with music off, at the main menu. */
    public static GameScreen menu() {
        GameScreen screen = soundPrompt();
        // SOFT2 declines music, and FIRE leaves the press-any-key screen for the main menu.
        screen.handleInput(SOFT2);
        screen.handleInput(FIRE);
        return screen;
    }

    public static void updates(GameScene scene, int n) {
        for (int i = 0; i < n; i++)
            scene.update();
    }

    /** Draws n frames of the scene, as GameCanvas.paint does. */
    public static void frames(GameScene scene, int n) {
        // One off-screen image is reused for all n frames.
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < n; i++)
            scene.draw(g);
    }

    private static Field declared(Class type, String name) throws Exception {
        // Walks superclasses, so fields declared in BaseCanvas, such as exitShown and musicPlayer,
        // are found from a GameScreen.
        for (Class c = type; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
        throw new NoSuchFieldException(name);
    }

    public static Object field(Object owner, String name) throws Exception {
        return declared(owner.getClass(), name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        declared(owner.getClass(), name).set(owner, value);
    }

    /**
     * The screen's music player, once its thread has realized and started the player: the host's
     * player reads as CLOSED until then, and AudioPlayer.stop leaves a CLOSED player alone.
     */
    public static Object music(GameScreen screen) throws Exception {
        Object music = field(screen, "musicPlayer");
        Thread thread = (Thread) field(music, "playerThread");
        // With no thread there is nothing to wait for, and the player is returned as it stands.
        if (thread != null)
            thread.join();
        return music;
    }

    /** A key mask of GameScreen.Keys, by name. */
    public static int key(String name) {
        try {
            return declared(Class.forName("app.game.GameScreen$Keys"), name).getInt(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GameScreen's state, as the name of its State constant. */
    public static String state(GameScreen screen) throws Exception {
        // Falls back to the number when no State constant matches, so an unexpected state still
        // shows in a failure.
        byte s = ((Byte) field(screen, "state")).byteValue();
        for (Field f : Class.forName("app.game.GameScreen$State").getDeclaredFields())
            if (f.getByte(null) == s)
                return f.getName();
        return String.valueOf(s);
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so pixels compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** The pixel at (x, y) of what the scene draws in one frame. */
    public static int pixel(GameScene scene, int x, int y) {
        // A fresh image each call, so it holds only this frame.
        Image image = Image.createImage(240, 320);
        scene.draw(image.getGraphics());
        return pixel(image, x, y);
    }

    /** The pixel at (x, y) of an image resource. */
    public static int pixel(String path, int x, int y) throws Exception {
        return pixel(Image.createImage(path), x, y);
    }
}
