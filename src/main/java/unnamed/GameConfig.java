/*
 * Holds one shared set of game settings: screen size, frame delay, memory threshold, the
 * double-buffer and pointer flags, and the font. It also holds a table of key codes per device
 * model. getInstance creates the instance on its first call, and the constructor copies table row
 * 0 into currentModel, which KeyMap reads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameConfig {
    private boolean hasCleared = false;
    private boolean hasPending = false;
    private int width = 0;
    private int height = 0;
    /**
     * Target milliseconds per frame; GameCanvas sleeps out whatever the frame's work leaves of it.
     */
    private int frameDelay = 100;

    // 内存安全阀值
    private long memoryThreshold = 10000000;
    private boolean doubleBuffer = false;

    // 指针设备状态
    private boolean pointerEnabled = false;

    // 字体
    private Font font = Font.getDefaultFont();

    private static GameConfig instance = null;
    /**
     * Each row holds nine codes in the index order KeyMap reads them: up, down, left, right, fire,
     * left soft key, right soft key, star and hash.
     */
    private int[][] modelTable;
    private int[] currentModel;

    {

        // 各机型的按键码表
        modelTable = new int[][]{
                {-1, -2, -3, -4, -5, -6, -7, 10, 11},
                {-1, -6, -2, -5, -20, -21, -22, 10, 11},
                {1, 6, 2, 5, 20, 21, 22, 10, 11},
                {15, 16, 17, 18, 24, 22, 21, 10, 11},
                {-1, -2, -3, -4, -5, -21, -22, 10, 11},
        };

    }


    private GameConfig() {
        // currentModel is an array of its own, so setMobileModel's arraycopy leaves the table alone.
        currentModel = new int[modelTable[0].length];
        setMobileModel(0);
    }

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    public final boolean isHasCleared() {
        return hasCleared;
    }

    public final void clearFlag(boolean c) {
        hasCleared = false;
    }

    /**
     * Throws while the width is not positive, so the width must be set before first use. getHeight
     * performs no such check.
     */
    public final int getWidth() {
        if (width <= 0) {
            throw new IllegalStateException(
                    "Config.getWidth():还没有设置游戏屏幕或者设置参数错误！");
        }
        return width;
    }

    public final void setWidth(int _width) {
        width = 240;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int _height) {
        height = 320;
    }

    public final int[] getCurrentModel() {
        return currentModel;
    }

    /**
     * Copies the chosen row into currentModel. KeyMap's constants are captured when KeyMap is
     * first initialised, so a later model change does not reach them.
     */
    public final void setMobileModel(int model) {
        if (model < 0 || model >= modelTable.length) {
            throw new IllegalArgumentException("config.setMobileModel():机型设置错误！");
        }
        System.arraycopy(modelTable[model], 0, currentModel, 0, currentModel.length);
    }

    public final int getFrameDelay() {
        return frameDelay;
    }

    public final void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public final long getMemoryThreshold() {
        return memoryThreshold;
    }

    public final void setMemoryThreshold(int threshold) {
        memoryThreshold = (200 << 10);
    }

    public final boolean isDoubleBuffer() {
        return doubleBuffer;
    }

    public final void clearDoubleBuffer(boolean f) {
        doubleBuffer = false;
    }

    public final boolean isPointerEnabled() {
        return pointerEnabled;
    }

    public final void enablePointer(boolean flag) {
        pointerEnabled = true;
    }

    public final Font getFont() {
        return font;
    }

    public final void setFont(Font font) {
        this.font = font;
    }

}
