/*
 * Runs a full-screen game loop on its own thread. Each pass copies the key events gathered by the
 * event callbacks into a per-frame mask and a held mask, repaints synchronously, updates the
 * current scene and passes it the new keys, then sleeps for the rest of the frame delay. The key
 * callbacks only OR bits into pending masks under the canvas lock, and the loop consumes those
 * masks under the same lock. Painting goes into an off-screen image copied to the canvas centre,
 * or straight to the screen, and shows a pause prompt instead of the scene while paused. Touch
 * presses are matched against rectangles registered with addTouchRegion and passed to the scene as
 * key masks. Once requestExit sets the static exit flag, the loop stops, waits one second and
 * destroys the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.game.GameScene;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Holds only the keys newly pressed in the current frame. It is rebuilt from pendingPressed at
     * the top of every pass, so it is zero on frames with no new press.
     */
    private static int currentKeys = 0;
    /**
     * Holds the keys currently down: presses and repeats set bits, releases clear them. If a key
     * is pressed and released in the same frame (pressed 4, released 4), it ends up not held, but
     * currentKeys still carries 4 for that frame.
     */
    private static int heldKeys = 0;
    /**
     * Collects keyPressed bits between frames. It is written only under the canvas lock and
     * cleared by the loop after copying.
     */
    private int pendingPressed = 0;
    private int pendingReleased = 0;
    /**
     * Static, so setScene can install a scene before or after the canvas is built. Every use
     * checks it for null except pointerPressed.
     */
    private static GameScene scene = null;
    private static boolean exitRequested = false;
    private MIDlet midlet = null;
    /**
     * Off-screen image, created only when the config asks for double buffering and
     * isDoubleBuffered() also returns true. When it is null, paint draws directly on the screen
     * Graphics.
     */
    private Image buffer = null;
    private boolean initialized = false;
    /**
     * Counts the remaining one-second message ticks; paint decrements it while it is positive.
     */
    private static int messageFrames = 0;
    private static int unusedCounter = 0;
    private static long lastMessageTime = 0;
    private boolean paused = false;
    private Graphics bufferGraphics = null;
    private static boolean frameDrawn;
    private static boolean pointerHandled;
    /**
     * Each row is [key mask, x, y, width, height]. The array starts with zero rows when pointer
     * events are available, and it is null otherwise or after clearTouchRegions.
     */
    private int[][] touchRegions = null;
    /**
     * Index of the region hit by the last pointer press, or -1 when no region matched.
     */
    private int activeRegion = -1;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        if (hasPointerEvents()) {
            touchRegions = new int[0][5];
        }

        if (GameConfig.getInstance().isDoubleBuffer()) {
            if (isDoubleBuffered()) {
                // The buffer is sized from GameConfig, and getWidth throws IllegalStateException
                // while the width is not positive. So with double buffering on, the config width
                // must be set before this constructor runs.
                buffer = Image.createImage(GameConfig.getInstance()
                        .getWidth(), GameConfig.getInstance().getHeight());
                bufferGraphics = buffer.getGraphics();
            }
        }
    }

    public final void run() {
        try {
            while (!exitRequested) {
                // Used to subtract the frame's own work time from the frame delay.
                long startTime = System.currentTimeMillis();
                int busy = 0;
                // Reset at the start of every pass.
                frameDrawn = false;
                pointerHandled = false;

                // 本帧新按下的键,并更新持续按住的键
                synchronized (this) {
                    currentKeys = pendingPressed;
                    heldKeys |= pendingPressed;
                    heldKeys &= ~pendingReleased;

                    // Clearing after copying, under the lock that the key events take, means events
                    // arriving during update are kept for the next frame.
                    pendingPressed = 0;
                    pendingReleased = 0;
                }

                if (scene != null) {
                    // serviceRepaints blocks until paint has run, so the drawn frame shows the
                    // state left by the previous update, before this pass's update.
                    repaint();
                    serviceRepaints();

                    // scene is checked again because setScene can replace it from another thread
                    // at any moment.
                    if (!paused && scene != null) {
                        scene.update();
                    }

                    // While paused, any held key resumes the game, but that key is not passed to
                    // the scene on this frame.
                    if (paused) {
                        if (heldKeys != 0) {
                            setPaused(false);
                        }
                    } else if (currentKeys != 0) {
                        scene.handleInput(currentKeys);
                    }
                }

                // Read outside the lock as a hint only. If a key event arrived during this pass,
                // the sleep is skipped and the next pass starts at once to pick it up.
                if (pendingPressed != 0 || pendingReleased != 0) {
                    busy = 1;
                } else {
                    busy = 0;
                }

                if (busy == 0) {
                    // Garbage collection is forced only when the threshold is positive and used
                    // heap bytes (total minus free) exceed it.
                    if (GameConfig.getInstance().getMemoryThreshold() > 0
                            && (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) > GameConfig
                            .getInstance().getMemoryThreshold()) {
                        System.gc();
                    }
                    long sleepTime;
                    // The sleep is the frame delay minus the elapsed time. With a delay of 100 ms,
                    // a 30 ms frame sleeps 70 ms, while a 120 ms frame sleeps only 1 ms so other
                    // threads can still run.
                    if ((sleepTime = GameConfig.getInstance().getFrameDelay()
                            - (System.currentTimeMillis() - startTime)) > 0L) {
                        Thread.sleep(sleepTime);
                    } else {
                        Thread.sleep(1L);
                    }
                }
            }
            // Reached only after requestExit. It waits one second before asking the MIDlet to be
            // destroyed.
            Thread.sleep(1000);
            this.midlet.notifyDestroyed();
        } catch (Exception e) {
            System.out.println("Error DefaultMainCanves ");
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so a press cannot land between run's copy and clear of the pending masks. An
     * unmapped key gives mask 0 and changes nothing.
     */
    protected final synchronized void keyPressed(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        pendingPressed |= mask;
    }

    /**
     * Repeats go straight into the held mask rather than the pending press mask, so a repeat never
     * appears in currentKeys as a new press.
     */
    protected final synchronized void keyRepeated(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        heldKeys |= mask;
    }

    /**
     * The bit is cleared from heldKeys only on the next pass, after that pass's presses have been
     * merged in.
     */
    protected final synchronized void keyReleased(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        pendingReleased |= mask;
    }


    /**
     * Clears to black and draws either the pause prompt or the scene. Both branches do the same
     * work; the only difference is whether the target is the buffer or the screen.
     */
    public final void paint(Graphics g) {
        if (this.buffer != null) {
            bufferGraphics.setColor(0x000000);
            bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            bufferGraphics.setFont(GameConfig.getInstance().getFont());

            if (paused) {
                drawPausePrompt(bufferGraphics);
            } else if (scene != null) {
                scene.draw(bufferGraphics);
            }

            // 如果有等待显示的消息
            if (messageFrames > 0) {
                // The countdown drops by one only when more than 1000 ms have passed since the
                // last drop. A value of 3 therefore lasts about three seconds of repaints, however
                // often paint runs.
                if (System.currentTimeMillis() - lastMessageTime > 1000) {
                    messageFrames--;
                    lastMessageTime = System.currentTimeMillis();
                }

                PopupMessage.show(0, 1);
                // The buffer's centre is anchored to the canvas centre, so a config size different
                // from the canvas stays centred.
                g.drawImage(this.buffer, this.getWidth() >> 1, this.getHeight() >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(this.buffer, this.getWidth() >> 1,
                        this.getHeight() >> 1, Graphics.HCENTER
                                | Graphics.VCENTER);
            }
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setFont(GameConfig.getInstance().getFont());

            if (paused) {
                drawPausePrompt(g);
            } else if (scene != null) {
                scene.draw(g);
            }

            // 如果有等待显示的消息
            if (messageFrames > 0) {
                if (System.currentTimeMillis() - lastMessageTime > 1000) {
                    messageFrames--;
                    lastMessageTime = System.currentTimeMillis();
                }
                PopupMessage.show(0,1);
                g.translate(0,0);
            } else {
                g.translate(0,0);
            }
        }
    }

    /**
     * Fills the config-size area black and draws a red prompt centred horizontally, with its top
     * edge at mid-height. The prompt asks for a tap on pointer devices and for any key otherwise.
     */
    private void drawPausePrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.getInstance().getWidth(), GameConfig
                .getInstance().getHeight());
        g.setColor(0xff0000);
        g.setFont(GameConfig.getInstance().getFont());

        if (hasPointerEvents()) {
            g.drawString("点击继续", GameConfig.getInstance().getWidth() >> 1,
                    GameConfig.getInstance().getHeight() >> 1, Graphics.HCENTER
                            | Graphics.TOP);
        } else {
            g.drawString("任意键继续", GameConfig.getInstance().getWidth() >> 1,
                    GameConfig.getInstance().getHeight() >> 1, Graphics.HCENTER
                            | Graphics.TOP);
        }
    }

    public static void setScene(GameScene gameScene) {
        scene = gameScene;
    }

    /**
     * A release only ends a pause; otherwise it has no effect.
     */
    protected final void pointerReleased(int x, int y) {
        if (paused) {
            setPaused(false);
        } else {
            hasPointerEvents();
        }
    }

    public static void requestExit() {
        exitRequested = true;
    }

    /**
     * While paused, a press only resumes the game and is not routed to any region.
     */
    protected final void pointerPressed(int x, int y) {
        if (paused) {
            setPaused(false);
        } else if (hasPointerEvents() && touchRegions != null) {
            int key = 0;
            this.activeRegion = -1;

            if (touchRegions != null) {
                // Regions are searched from the last added to the first, so the later region wins
                // where two overlap. Edges are inclusive: a region at x=10 with width 20 matches x
                // from 10 to 30.
                touchRegionLoop:
                for (int i = touchRegions.length - 1; i >= 0; i--) {
                    if ((x >= touchRegions[i][1])
                            && (y >= touchRegions[i][2])
                            && (x <= (touchRegions[i][1] + touchRegions[i][3]))
                            && (y <= (touchRegions[i][2] + touchRegions[i][4]))) {
                        this.activeRegion = i;
                        key = touchRegions[i][0];
                        break touchRegionLoop;
                    }
                }
            }

            // The matched key goes straight to the scene, bypassing the frame masks. When the
            // scene refuses input, the frame's new-key mask is cleared instead.
            if (activeRegion != -1) {
                if (scene.isInputEnabled()) {
                    scene.handleInput(key);
                } else {
                    currentKeys = 0;
                }
            }
        }
    }

    /**
     * Maps each key to a single bit: digits 0–9 to bits 0–9 (1 to 512), star and pound to bits 18
     * and 19, and KeyMap's device codes to bits 10–16, 20 and 21. Unmatched codes return 0.
     */
    private static int keyCodeToMask(int keyCode) {
        // 键盘字母t/f/g/h/b与数字键2/4/5/6/8对应
        switch (keyCode) {
            case KEY_NUM0:
                return 1;
            case KEY_NUM1:
                return 2;
            case KEY_NUM2:
            case 116:
                return 4;
            case KEY_NUM3:
                return 8;
            case KEY_NUM4:
            case 102:
                return 16;
            case KEY_NUM5:
            case 103:
                return 32;
            case KEY_NUM6:
            case 104:
                return 64;
            case KEY_NUM7:
                return 128;
            case KEY_NUM8:
            case 98:
                return 256;
            case KEY_NUM9:
                return 512;
            case Canvas.KEY_STAR:
                return 262144;
            case Canvas.KEY_POUND:
                return 524288;
            default:
                // Device codes are compared only after the switch, so a device code that equals a
                // digit, star or pound code gets the switch's mask.
                if (keyCode == KeyMap.keyUp) {
                    return 1024;
                } else if (keyCode == KeyMap.keyDown) {
                    return 2048;
                } else if (keyCode == KeyMap.keyLeftArrow) {
                    return 4096;
                } else if (keyCode == KeyMap.keyRightArrow) {
                    return 8192;
                } else if (keyCode == KeyMap.keyFire) {
                    return 16384;
                } else if (keyCode == KeyMap.softKeyLeft) {
                    return 32768;
                } else if (keyCode == KeyMap.softKeyRight) {
                    return 65536;
                } else if (keyCode == KeyMap.keyStar) {
                    return 1048576;
                } else if (keyCode == KeyMap.keyHash) {
                    return 2097152;
                }
        }

        return 0;
    }

    protected final void showNotify() {
        super.showNotify();
    }

    /**
     * Hiding pauses the game, and showNotify does not resume it; a key or a touch is needed to
     * resume.
     */
    protected final void hideNotify() {
        super.hideNotify();
        setPaused(true);
    }

    /**
     * Pointer support requires both the config flag and the platform to report pointer events.
     */
    public final boolean hasPointerEvents() {
        return GameConfig.getInstance().isPointerEnabled()
                && super.hasPointerEvents();
    }

    /**
     * Acts only on an actual change, so the scene's setActive is called once per transition, with
     * the opposite of the pause state.
     */
    public final void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            if (scene != null) {
                scene.setActive(!paused);
            }
        }
    }

    /**
     * Appends a region row [key, x, y, width, height] and returns its index. At log level 1,
     * overlaps with existing regions are logged but still added.
     */
    public final int addTouchRegion(int key, int x, int y, int width,
                                    int height) {
        int j;
        // Checked only at log level 1. Two rectangles count as overlapping unless one lies wholly
        // left of, right of, above or below the other, so rectangles that only touch at an edge
        // are also reported.
        if (Log.getLogLevel() == 1 && touchRegions != null) {
            j = touchRegions.length - 1;

            for (; j >= 0; --j) {
                if (-1 == j) {
                    continue;
                }

                if (!(y + height < touchRegions[j][2]
                        || x + width < touchRegions[j][1]
                        || y > (touchRegions[j][2] + touchRegions[j][4]) || x > (touchRegions[j][1] + touchRegions[j][3]))) {
                    Log
                            .log("Panel.IsValid():" + x + "," + y + ","
                                    + width + "," + height + ",范围为:"
                                    + touchRegions[j][1] + ","
                                    + touchRegions[j][2] + ","
                                    + touchRegions[j][3] + ","
                                    + touchRegions[j][4]);
                }
            }
        }

        // Grows the array by one row on each call. The old row arrays are copied over by
        // reference, and only the final fresh row is filled. With two regions, the new array has
        // three rows and index 2 is returned.
        if (touchRegions == null) {
            touchRegions = new int[1][5];
        } else {
            int[][] tmp = touchRegions;
            touchRegions = null;
            touchRegions = new int[tmp.length + 1][5];
            System.arraycopy(tmp, 0, touchRegions, 0, tmp.length);
        }

        j = touchRegions.length - 1;
        touchRegions[j][0] = key;
        touchRegions[j][1] = x;
        touchRegions[j][2] = y;
        touchRegions[j][3] = width;
        touchRegions[j][4] = height;
        return j;
    }

    /**
     * After this, pointerPressed ignores all presses until addTouchRegion starts a new one-row
     * array.
     */
    public final void clearTouchRegions() {
        touchRegions = null;
    }
}
