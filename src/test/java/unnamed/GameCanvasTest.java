/*
 * Tests GameCanvas input and its hide/resume cycle. Keyboard keys are turned into the device codes
 * the emulator host sends and fed to keyPressed, and the private pendingPressed mask is then read
 * by name. Taps are checked against touch regions, with the scene set statically through
 * GameCanvas.setScene before any input. The last test plays the screen into GAME, hides the
 * canvas, and checks that a later tap brings back the music, the clock and the game picture.
 */
package unnamed;

import static app.game.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;

import app.game.GameScreen;

public class GameCanvasTest {
    /** The device key code that the host sends for a keyboard key. */
    private static int deviceCode(int keyboardKey) {
        // Builds a KEY_PRESSED event on a throwaway panel and asks the J2SE helper which device
        // button it maps to, so the test uses the host's own mapping rather than a fixed number.
        return J2SEDeviceButtonsHelper.getButton(new KeyEvent(new javax.swing.JPanel(), KeyEvent.KEY_PRESSED, 0, 0,
                keyboardKey, KeyEvent.CHAR_UNDEFINED)).getKeyCode();
    }

    @Test
    public void deviceKeysReachGameScreensMasks() throws Exception {
        GameCanvas canvas = new GameCanvas(midlet());
        int[] keyboard = {KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT,
                KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER, KeyEvent.VK_2, KeyEvent.VK_8, KeyEvent.VK_4, KeyEvent.VK_6,
                KeyEvent.VK_5};
        // expected[i] is the one bit keyboard[i] must set; the number keys repeat the arrows and
        // Enter, so VK_8 must set DOWN only.
        int[] expected = {SOFT1, SOFT2, UP, DOWN, LEFT, RIGHT, FIRE, UP, DOWN, LEFT, RIGHT, FIRE};
        int[] all = {SOFT1, SOFT2, UP, DOWN, LEFT, RIGHT, FIRE};
        for (int i = 0; i < keyboard.length; i++) {
            set(canvas, "pendingPressed", Integer.valueOf(0));
            canvas.keyPressed(deviceCode(keyboard[i]));
            int mask = ((Integer) field(canvas, "pendingPressed")).intValue();
            // Every bit is checked, not just the expected one, so a key that sets an extra bit
            // fails.
            for (int j = 0; j < all.length; j++)
                assertEquals(KeyEvent.getKeyText(keyboard[i]) + " against mask " + all[j],
                        all[j] == expected[i], (mask & all[j]) != 0);
        }
        set(canvas, "pendingPressed", Integer.valueOf(0));
        // VK_1 must set none of the seven game bits.
        canvas.keyPressed(deviceCode(KeyEvent.VK_1));
        assertEquals(0, ((Integer) field(canvas, "pendingPressed")).intValue() & (SOFT1 | SOFT2 | UP | DOWN | LEFT | RIGHT | FIRE));
    }

    @Test
    public void theChosenModelsKeyCodesAreUsed() {
        GameConfig config = GameConfig.getInstance();
        // Model 2's first key code is 1 and model 0's is -1, so the row returned follows the
        // chosen model.
        config.setMobileModel(2);
        assertEquals(1, config.getCurrentModel()[0]);
        config.setMobileModel(0);
        assertEquals(-1, config.getCurrentModel()[0]);
    }

    @Test
    public void tapInsideARegionSendsItsKey() throws Exception {
        GameCanvas canvas = new GameCanvas(midlet());
        GameScreen screen = soundPrompt();
        GameCanvas.setScene(screen);
        // The tap at (100, 100) misses this region and leaves VOLUME_OPTION; (220, 300) falls
        // inside it and acts as SOFT2, moving the screen to PRESS_ANY_KEY.
        canvas.addTouchRegion(SOFT2, 200, 280, 40, 40);
        canvas.pointerPressed(100, 100);
        assertEquals("VOLUME_OPTION", state(screen));
        canvas.pointerPressed(220, 300);
        assertEquals("PRESS_ANY_KEY", state(screen));

        // With the regions gone, the same tap must no longer change the state.
        canvas.clearTouchRegions();
        canvas.pointerPressed(220, 300);
        assertEquals("PRESS_ANY_KEY", state(screen));
    }

    @Test
    public void hidingPausesAndStopsMusicAndATapResumes() throws Exception {
        GameCanvas canvas = new GameCanvas(midlet());
        GameScreen screen = soundPrompt();
        GameCanvas.setScene(screen);
        screen.handleInput(SOFT1);
        screen.handleInput(FIRE);
        // Purchases refuses every request, so item 0 is marked bought here for the next FIRE to
        // reach GAME.
        Purchases.store.markBought(0);
        screen.handleInput(FIRE);
        assertEquals("GAME", state(screen));
        Object music = music(screen);

        canvas.hideNotify();
        assertNull(field(music, "player"));
        Image shown = Image.createImage(240, 320);
        canvas.paint(shown.getGraphics());
        assertEquals("the prompt, not the game", 0, pixel(shown, 1, 1));
        // Sleeps over a second so that elapsedMillis staying under 1000 after update shows the
        // hidden time is not counted.
        Thread.sleep(1100);
        canvas.pointerPressed(120, 160);
        assertNotNull(field(music, "player"));
        screen.update();
        assertTrue("the clock skips the hidden time", ((Long) field(screen, "elapsedMillis")).longValue() < 1000);
        canvas.paint(shown.getGraphics());
        assertEquals(pixel("/bg.png", 1, 1), pixel(shown, 1, 1));
    }
}
