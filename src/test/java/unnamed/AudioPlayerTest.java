/*
 * Checks AudioPlayer in the host. The media type comes from the file extension, and for a .png the
 * test expects a NullPointerException. A stop made before the player thread runs must leave the
 * music off once that thread finishes.
 */
package unnamed;

import static app.game.Host.field;
import static app.game.Host.midlet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import javax.microedition.media.Player;

import org.junit.Test;

public class AudioPlayerTest {
    @Test
    public void mediaTypeComesFromTheExtension() throws Exception {
        // The host and a MIDlet must exist first, since resources are looked up through the
        // current MIDlet.
        midlet();
        AudioPlayer audio = new AudioPlayer();
        audio.play("/sound/game.mid", 1);
        assertEquals("audio/midi", ((Player) field(audio, "player")).getContentType());
        // Stopping before the next play keeps the first player from running on.
        audio.stop();
        try {
            audio.play("/logo0.png", 1);
            fail("no media type for .png");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void stopRightAfterPlayKeepsTheMusicOff() throws Exception {
        midlet();
        AudioPlayer audio = new AudioPlayer();
        Player player;
        Thread thread;
        // Holding the lock keeps the player thread from running until stop has been called.
        synchronized (audio) {
            audio.play("/sound/game.mid", -1);
            player = (Player) field(audio, "player");
            thread = (Thread) field(audio, "playerThread");
            audio.stop();
        }
        // Waits until the player thread has finished, so the state read is final.
        thread.join();
        assertFalse(player.getState() == Player.STARTED);
    }
}
