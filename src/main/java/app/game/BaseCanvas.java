/*
 * Subclasses implement only the abstract hooks, and the final GameScene methods call them one to
 * one, so input is enabled exactly when isLocked is false. The exit and quit flags are plain
 * fields that subclasses set and read. paintQuestion only draws; the yes and no keys are left to
 * each subclass.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AudioPlayer;
import unnamed.GameConfig;
import unnamed.Images;

/**
 * The scene that GameCanvas drives. It hands draw, input and visibility on to the screen's own
 * drawFrame, handleKeys and onVisibilityChanged, and holds what the screens share: the screen
 * size, the music player and the two question dialogs.
 */
public abstract class BaseCanvas implements GameScene {
    /**
     * Read once when the screen is built, so a later size change in GameConfig is not seen here.
     */
    protected final int canvasWidth = GameConfig.getInstance().getWidth();
    protected final int canvasHeight = GameConfig.getInstance().getHeight();
    protected boolean exitShown = false; // 主菜单的退出确认
    protected boolean quitShown = false; // 暂停菜单的返回主菜单确认
    protected final AudioPlayer musicPlayer = new AudioPlayer();

    public abstract void drawFrame(Graphics g);

    public abstract void handleKeys(int key);

    public abstract void onVisibilityChanged(boolean visible);

    public abstract boolean isLocked();

    public final void draw(Graphics g) {
        drawFrame(g);
    }

    public final void handleInput(int key) {
        handleKeys(key);
    }

    public final void setActive(boolean active) {
        onVisibilityChanged(active);
    }

    public final boolean isInputEnabled() {
        return !isLocked();
    }

    protected final void playMusic(String path, int loops) {
        musicPlayer.play(path, loops);
    }

    // key里有mask中任意一位即为按下
    protected static boolean hasKey(int key, int mask) {
        // Example: key 0b0110 with mask 0b0100 gives 0b0100, so true; a mask of several bits is
        // true if any one of them is set.
        return (key & mask) != 0;
    }

    protected final void paintExitDialog(Graphics g) {
        paintQuestion(g, "确定要退出游戏吗？");
    }

    protected final void paintQuitConfirm(Graphics g) {
        paintQuestion(g, "确定要返回主菜单吗？");
    }

    // 问题居中,左软键(是)和右软键(否)用gou.png的两个标记
    private void paintQuestion(Graphics g, String text) {
        // The black fill covers the whole canvas, so the dialog replaces the frame beneath it
        // rather than overlaying it.
        g.setColor(0x000000);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.setColor(0xffffff);
        g.drawRect(10, 130, canvasWidth - 20, 60);
        g.drawString(text, canvasWidth >> 1, 150, Graphics.TOP | Graphics.HCENTER);
        Image gou = Images.load("/gou.png");
        // gou.png holds the two marks side by side. The clip at x 0–20 shows the image's left 20
        // columns in the bottom-left corner. Drawing it at x 200 with the clip at 220–240 shows
        // its columns 20–40 in the bottom-right corner.
        g.setClip(0, 300, 20, 20);
        g.drawImage(gou, 0, 300, Graphics.TOP | Graphics.LEFT);
        g.setClip(220, 300, 20, 20);
        g.drawImage(gou, 200, 300, Graphics.TOP | Graphics.LEFT);
        // Restores the full clip so that later drawing in the same frame is not cut to the last
        // mark's box.
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    // State.EXTRA: 没有任何地方进入
    protected void openExtra() {
    }

    protected void paintExtra(Graphics g) {
    }

    protected void handleExtraKey(int key) {
    }
}
