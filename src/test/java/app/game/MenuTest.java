/*
 * Covers the sound prompt, the seven-item main menu and the screens each item opens. Each test
 * reaches the menu through Host, then moves the focus with DOWN and selects with FIRE or SOFT1. It
 * checks the state names read back by reflection and, for drawn screens, single pixels against the
 * images they show.
 */
package app.game;

import static app.game.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.Purchases;

public class MenuTest {
    /**
     * menuSelector is the Selector behind the menu focus; its index is the focused item.
     */
    private static int focus(GameScreen screen) throws Exception {
        return ((Selector) field(screen, "menuSelector")).index;
    }

    /** Moves the focus to a menu item and selects it. */
    private static void open(GameScreen screen, int item) throws Exception {
        // Only DOWN is used, so the focus wraps past item 6 when the target lies above it.
        while (focus(screen) != item)
            screen.handleInput(DOWN);
        screen.handleInput(FIRE);
    }

    @Test
    public void soundPromptTurnsMusicOnOrOffAndReturnsWhereItCameFrom() throws Exception {
        GameScreen screen = soundPrompt();
        assertEquals("VOLUME_OPTION", state(screen));
        // SOFT1 at the prompt turns music on and moves to PRESS_ANY_KEY, where any key, here
        // RIGHT, opens the menu.
        screen.handleInput(SOFT1);
        Object music = music(screen);
        assertEquals("/sound/game.mid", field(music, "resourcePath"));
        // The prompt asks the player for game.mid with a loop count of -1.
        assertEquals(Integer.valueOf(-1), field(music, "loopCount"));
        assertNotNull(field(music, "player"));
        assertEquals("PRESS_ANY_KEY", state(screen));
        screen.handleInput(RIGHT);
        assertEquals("MAIN_MENU", state(screen));

        // Reopened from the menu, the prompt's SOFT2 stops the music and returns to MAIN_MENU,
        // where it was opened from.
        open(screen, 1);
        assertEquals("VOLUME_OPTION", state(screen));
        screen.handleInput(SOFT2);
        assertNull(field(music, "player"));
        assertEquals("MAIN_MENU", state(screen));
    }

    @Test
    public void focusWrapsAndSelectOpensTheFocusedItem() throws Exception {
        GameScreen screen = menu();
        screen.handleInput(UP);
        assertEquals(6, focus(screen));
        screen.handleInput(DOWN);
        assertEquals(0, focus(screen));

        // Indexed by menu item; item 0 starts a game and is tested separately, so it has no entry.
        String[] screens = {null, "VOLUME_OPTION", "RECORDS", "HELP", "ABOUT", "PROGRESS"};
        for (int item = 1; item < screens.length; item++) {
            open(screen, item);
            assertEquals(screens[item], state(screen));
            frames(screen, 1);
            screen.handleInput(SOFT2);
            assertEquals("MAIN_MENU", state(screen));
        }
        // After the loop the focus is still on item 5, so SOFT1 selects it just as FIRE does.
        screen.handleInput(SOFT1);
        assertEquals("PROGRESS", state(screen));
    }

    @Test
    public void startGameIsRefusedUntilBought() throws Exception {
        GameScreen screen = menu();
        // FIRE on item 0 leaves the menu unchanged until level 0 has been marked bought.
        screen.handleInput(FIRE);
        assertEquals("MAIN_MENU", state(screen));

        Purchases.store.markBought(0);
        screen.handleInput(SOFT1);
        assertEquals("GAME", state(screen));
        assertEquals(Byte.valueOf((byte) 0), field(screen, "level"));
        screen.update();
        // Just after the start, one update leaves the level clock under one second.
        assertEquals(0, ((Long) field(screen, "elapsedMillis")).longValue() / 1000);
    }

    @Test
    public void helpHasTwoPages() throws Exception {
        GameScreen screen = menu();
        open(screen, 3);
        // Two DOWNs stop at page 1 instead of wrapping, and two UPs come back to page 0.
        screen.handleInput(DOWN);
        screen.handleInput(DOWN);
        assertEquals(Byte.valueOf((byte) 1), field(screen, "helpPage"));
        assertEquals(pixel("/help1.png", 1, 1), pixel(screen, 1, 1));
        screen.handleInput(UP);
        screen.handleInput(UP);
        assertEquals(pixel("/help0.png", 1, 1), pixel(screen, 1, 1));
    }

    @Test
    public void progressDrawsAHousePartForEachUnlockedLevel() throws Exception {
        GameScreen screen = menu();
        set(screen, "unlockedLevels", Byte.valueOf((byte) 2));
        open(screen, 5);
        int part = pixel("/house1.png", 200, 20), background = pixel("/house0.png", 5, 60);
        assertEquals("level 1's part", part, pixel(screen, 20, 130));
        assertEquals("level 2's part", part, pixel(screen, 60, 280));
        assertEquals("no level 3 part", background, pixel(screen, 5, 60));
    }
}
