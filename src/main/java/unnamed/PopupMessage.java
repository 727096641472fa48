package unnamed;

/**
 * Called by GameCanvas.paint while a message is waiting; nothing sets one, so it only logs.
 */
public final class PopupMessage {
    public static void show(int top, int left) {
        // Only writes the coordinates to the log; nothing is drawn.
        Log.log("PopupMessage.show():" + top + "," + left);
    }
}
