/*
 * Fixes the device key codes that GameCanvas.keyCodeToMask compares against, reading them by index
 * from GameConfig's current model row. They are captured once at class initialisation, so
 * setMobileModel must run before KeyMap is first used.
 */
package unnamed;

class KeyMap {

    /**
     * 方向键
     */
    static final int keyUp = GameConfig.getInstance().getCurrentModel()[0];

    static final int keyDown = GameConfig.getInstance().getCurrentModel()[1];

    static final int keyLeftArrow = GameConfig.getInstance().getCurrentModel()[2];

    static final int keyRightArrow = GameConfig.getInstance().getCurrentModel()[3];

    static final int keyFire = GameConfig.getInstance().getCurrentModel()[4];

    /**
     * 软键
     */
    static final int softKeyLeft = GameConfig.getInstance().getCurrentModel()[5];

    static final int softKeyRight = GameConfig.getInstance().getCurrentModel()[6];

    static final int keyStar = GameConfig.getInstance().getCurrentModel()[7];

    static final int keyHash = GameConfig.getInstance().getCurrentModel()[8];

}
