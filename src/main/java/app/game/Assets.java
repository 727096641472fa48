/*
 * Shared game-screen values: each level's clear period in seconds, the board's top-left pixel
 * origin, and the cached image loader.
 */
package app.game;

import javax.microedition.lcdui.Image;

import unnamed.Images;

//游戏画面共用的图片和参数
final class Assets {
    // 每关的消除周期(秒),也是关卡进度条的除数
    static final int[] levelSeconds = {60, 55, 50, 45, 40, 35};
    // 7x9棋盘(每格18像素)左上角,放在x=218的进度条左边
    static final int[] origin = {46, 79};

    static Image load(String path) {
        return Images.load(path);
    }
}
