/*
 * Checks the pause menu from a running game. The menu draws the pause image, opens help and the
 * sound prompt and returns from both, resumes the same board with the paused time left off the
 * clock, and asks before leaving for the main menu. The key sequence relies on the focus staying
 * where it was left between visits.
 */
package app.game;

import static app.game.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Purchases;

public class PauseTest {
    @Test
    public void pauseMenuContinuesOpensHelpAndMusicAndAsksBeforeTheMenu() throws Exception {
        GameScreen screen = menu();
        Purchases.store.markBought(0);
        screen.handleInput(FIRE);
        Object board = field(screen, "board");
        set(screen, "level", Byte.valueOf((byte) 3));

        screen.handleInput(SOFT1);
        assertEquals("PAUSED", state(screen));
        assertEquals(pixel("/pause.png", 1, 1), pixel(screen, 1, 1));
        screen.handleInput(DOWN);
        screen.handleInput(FIRE);
        assertEquals("HELP", state(screen));
        Thread.sleep(1100);
        screen.handleInput(SOFT2);
        assertEquals("PAUSED", state(screen));
        // From help, two DOWNs reach the music item, which SOFT1 opens as the sound prompt.
        screen.handleInput(DOWN);
        screen.handleInput(DOWN);
        screen.handleInput(SOFT1);
        assertEquals("VOLUME_OPTION", state(screen));
        screen.handleInput(SOFT2);
        assertEquals("PAUSED", state(screen));

        // The pause has now lasted over two seconds, so an elapsed time under one second after
        // resuming shows the pause was not counted.
        Thread.sleep(1100);
        screen.handleInput(FIRE);
        assertEquals("GAME", state(screen));
        assertSame("the same game goes on", board, field(screen, "board"));
        screen.update();
        assertTrue("the clock skips the paused time", ((Long) field(screen, "elapsedMillis")).longValue() < 1000);

        // SOFT2 in the pause menu resumes the game without any question.
        screen.handleInput(SOFT1);
        screen.handleInput(SOFT2);
        assertEquals("GAME", state(screen));

        screen.handleInput(SOFT1);
        // UP from the first pause item wraps to the quit item, which asks before leaving.
        screen.handleInput(UP);
        screen.handleInput(FIRE);
        assertEquals(Boolean.TRUE, field(screen, "quitShown"));
        frames(screen, 1);
        screen.handleInput(SOFT2);
        assertEquals(Boolean.FALSE, field(screen, "quitShown"));
        assertEquals("PAUSED", state(screen));
        // The focus is still on the quit item, so FIRE asks again and SOFT1 confirms.
        screen.handleInput(FIRE);
        screen.handleInput(SOFT1);
        assertEquals("MAIN_MENU", state(screen));
        assertEquals(Byte.valueOf((byte) 0), field(screen, "level"));
    }
}
