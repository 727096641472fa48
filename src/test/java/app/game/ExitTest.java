/*
 * Walks the main menu with key masks to check that exit asks first. Music is turned on through the
 * sound item so that its release on exit can be seen. SOFT2 on the exit question keeps the game
 * running, and SOFT1 destroys the MIDlet and drops the player.
 */
package app.game;

import static app.game.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        GameScreen screen = menu();
        GameMidlet midlet = GameMidlet.getInstance();
        // DOWN then FIRE opens item 1, the sound prompt, and SOFT1 there turns music on.
        screen.handleInput(DOWN);
        screen.handleInput(FIRE);
        screen.handleInput(SOFT1);
        // music() waits for the player thread, so player is set before it is read.
        Object music = music(screen);
        assertNotNull(field(music, "player"));
        // Two UPs from item 1 go to 0 and then wrap to item 6, which FIRE turns into the exit
        // question.
        screen.handleInput(UP);
        screen.handleInput(UP);
        screen.handleInput(FIRE);
        assertEquals(Boolean.TRUE, field(screen, "exitShown"));
        // Drawing one frame runs the exit dialog's paint path while the flag is set.
        frames(screen, 1);
        screen.handleInput(SOFT2);
        assertEquals(Boolean.FALSE, field(screen, "exitShown"));
        assertEquals("MAIN_MENU", state(screen));

        screen.handleInput(FIRE);
        assertFalse((Boolean) field(midlet, "destroyed"));
        screen.handleInput(SOFT1);
        assertTrue((Boolean) field(midlet, "destroyed"));
        assertNull(field(music, "player"));
    }
}
