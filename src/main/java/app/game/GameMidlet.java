/*
 * The MIDlet entry point. The constructor sets up the shared GameConfig (240x320 screen, pointer
 * input, 100 frame delay, default font) before the platform calls startApp. The first startApp
 * builds a single GameCanvas, gives it a GameScreen scene and runs it on its own thread. Every
 * startApp, including a resume, makes the canvas the current display. Static fields let other code
 * reach the canvas and the MIDlet.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Fonts;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.Log;

public class GameMidlet extends MIDlet {
    private static GameCanvas canvas;
    private static GameMidlet instance;
    private GameConfig gameConfig = null;

    public GameMidlet() {
        Log.setLogLevel(1);
        instance = this;
        this.gameConfig = GameConfig.getInstance();
        this.gameConfig.setWidth(240);
        this.gameConfig.setHeight(320);
        this.gameConfig.clearFlag(false);
        this.gameConfig.enablePointer(true);
        this.gameConfig.setFrameDelay(100);
        this.gameConfig.clearDoubleBuffer(false);
        this.gameConfig.setMemoryThreshold(200);
        this.gameConfig.setMobileModel(0);
        this.gameConfig.setFont(Fonts.DEFAULT_FONT);
    }

    protected void pauseApp() {
        Display.getDisplay(this).getCurrent();
        if (canvas != null) {
            // Only flags the canvas; startApp does not clear this flag itself.
            canvas.setPaused(true);
        }
    }

    public void startApp() {
        // Only the first start creates the canvas and its thread; later starts reuse them.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            GameCanvas.setScene(new GameScreen());
            new Thread(canvas).start();
        }
        try {
            Display.getDisplay(this).setCurrent(canvas);
        } catch (Exception e) {
            System.out.println("Exception " + e);
        }
    }

    public static void exitGame() {
        // Needs the constructor to have run, since instance is set there. destroyApp does nothing
        // here, and notifyDestroyed tells the platform the MIDlet has ended.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    @Override
    public void destroyApp(boolean unconditional) {
    }

    public static GameCanvas getCanvas() {
        return canvas;
    }

    public static GameMidlet getInstance() {
        return instance;
    }
}
