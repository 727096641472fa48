package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * What GameCanvas drives once a frame: update and input from its loop, draw from paint, and
 * setActive when the canvas is paused or resumed.
 */
public interface GameScene {
    void update();

    void handleInput(int key);

    void draw(Graphics g);

    void setActive(boolean active);

    /**
     * In BaseCanvas this is false exactly while the screen's isLocked returns true.
     */
    boolean isInputEnabled();
}
