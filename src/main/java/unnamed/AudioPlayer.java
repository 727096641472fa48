/*
 * Plays one media resource at a time. play maps the file extension to a MIME type, closes any
 * earlier Player, builds a new one from a class resource stream and starts a fresh thread on run.
 * run realizes, prefetches, sets the loop count and volume, and starts playback. playerThread
 * marks which thread's run may act. play, stop and run all synchronize on the instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements Runnable {

    private Player player;
    private String resourcePath = null;
    /**
     * Passed unchanged to Player.setLoopCount, where -1 means loop indefinitely.
     */
    private int loopCount = 0;
    /**
     * Level on VolumeControl's 0-100 scale.
     */
    private int volume = 70;
    private Thread playerThread;

    /**
     * Synchronized with play and stop, so the Player is not closed or replaced while it is being
     * realized. A thread that a later play or stop has replaced does nothing.
     */
    public final synchronized void run() {
        if (player != null && Thread.currentThread() == playerThread) {
            try {
                // realize and prefetch can block while media loads; running them on this thread
                // keeps play from waiting on them.
                player.realize();
                player.prefetch();
                System.out.println("playcount=" + loopCount);
                player.setLoopCount(loopCount);
                // VolumeControl is optional in the media API; without it the player starts at its
                // own volume.
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                if (vc != null)
                    vc.setLevel(volume);
                player.start();
            } catch (MediaException e) {
                System.out.println("AudioPlayer.run():can't play audio");
            }
        }

    }

    public final synchronized void play(String resource, int count) {
        // Asking again for the resource that is already STARTED does nothing. A different
        // resource, or a stopped one, is replaced.
        if (resourcePath != null && resourcePath.equals(resource)) {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    System.out.println("\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdAudioPlayer.run():can't play audio");
                    return;
                }
            }
        }

        String type = null;

        int t = 0;

        //由位置查找  .的位置
        if ((t = resource.lastIndexOf('.')) >= 0) {
            String fileType = resource.substring(t + 1).toLowerCase();
            //再根据播放的文件结尾,设置type
            if (fileType.equals("mpg") || fileType.equals("avi")) {
                type = "video/mpeg";
            } else if (fileType.equals("mid") || fileType.equals("kar") || fileType.equals("wof")) {
                type = "audio/midi";
            } else if (fileType.equals("wav")) {
                type = "audio/x-wav";
            } else if (fileType.equals("jts")) {
                type = "audio/x-tone-seq";
            } else if (fileType.equals("txt")) {
                type = "audio/x-txt";
            } else if (fileType.equals("amr")) {
                type = "audio/amr";
            } else if (fileType.equals("awb")) {
                type = "audio/amr-wb";
            } else if (fileType.equals("gif")) {
                type = "image/gif";
            }
        }
        // Recorded before the type check, so it changes even when play then throws below.
        resourcePath = resource;
        if (resourcePath != null && type != null) {
            loopCount = count;
            if (player != null) {
                player.close();
                player = null;
            }

            InputStream inputStream = getClass().getResourceAsStream(resourcePath);

            try {
                player = Manager.createPlayer(inputStream, type);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            // When no player was created the stream is closed here; otherwise it stays with the
            // new player.
            if (player == null && inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            // Pointing playerThread at a new thread makes any earlier thread's run skip its work.
            // The new run waits for this synchronized play to return before it starts.
            if (playerThread != null) {
                playerThread = null;
            }
            playerThread = new Thread(this);
            playerThread.start();
        } else {
            throw new NullPointerException("\u03b4\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\u013c\ufffd");
        }
    }

    public final synchronized void stop() {
        // Deallocates before closing, and skips a player that is already closed.
        if ((player != null) && (player.getState() != Player.CLOSED)) {
            player.deallocate(); // 释放播放器资源
            player.close(); // 关闭播放器
            player = null; // 赋值为空
            System.gc(); // 请求收集垃圾
        }
        // Cleared even when there is no player, so a pending run started by play does nothing.
        playerThread = null;
    }
}
