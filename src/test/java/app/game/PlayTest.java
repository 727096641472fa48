/*
 * Plays levels through GameScreen with a bought first level. It checks the column cursor, the
 * falling piece and the computer's reply, and a win that saves times and unlocks the next level.
 * It also covers a loss, a draw on a full board, and the timed bottom-row clear. Positions are set
 * up with BoardTest.drop and fields set by reflection, then driven with keys, updates and drawn
 * frames.
 */
package app.game;

import static app.game.BoardTest.drop;
import static app.game.Host.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Purchases;
import unnamed.RecordStorage;

public class PlayTest {
    private static final byte USER = 1, COMPUTER = 2, STONE = 5;

    /**
     * Buys level 0 and selects item 0, so each test starts in GAME at level 0 with a fresh board.
     */
    private static GameScreen game() throws Exception {
        GameScreen screen = menu();
        Purchases.store.markBought(0);
        screen.handleInput(FIRE);
        return screen;
    }

    private static Board board(GameScreen screen) throws Exception {
        return (Board) field(screen, "board");
    }

    private static int cursor(GameScreen screen) throws Exception {
        return ((Selector) field(screen, "cursor")).index;
    }

    private static int level(GameScreen screen) throws Exception {
        return ((Byte) field(screen, "level")).intValue();
    }

    @Test
    public void cursorSkipsFullColumnsAndWraps() throws Exception {
        GameScreen screen = game();
        // A height of 0 marks column 5 full. From 0, LEFT wraps to 6 and then skips 5 to reach 4;
        // RIGHT skips 5 back to 6 and then wraps to 0.
        board(screen).columnHeights[5] = 0;
        screen.handleInput(LEFT);
        assertEquals(6, cursor(screen));
        screen.handleInput(LEFT);
        assertEquals(4, cursor(screen));
        screen.handleInput(RIGHT);
        assertEquals(6, cursor(screen));
        screen.handleInput(RIGHT);
        assertEquals(0, cursor(screen));
    }

    @Test
    public void userPieceFallsAndTheComputerAnswers() throws Exception {
        GameScreen screen = game();
        Board board = board(screen);
        // FIRE drops at column 0. The piece falls over several frames, so its cell is still empty
        // after one frame and filled after 30 more.
        screen.handleInput(FIRE);
        frames(screen, 1);
        assertEquals("still falling", 0, board.grid[8][0]);
        frames(screen, 30);
        assertEquals(USER, board.grid[8][0]);
        int computer = 0;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 7; c++)
                computer += board.grid[r][c] == COMPUTER ? 1 : 0;
        // Exactly one computer piece answers the user's piece, leaving 63 - 2 = 61 empty cells.
        assertEquals(1, computer);
        assertEquals(61, board.remaining);
    }

    /**
     * Puts three U's in columns 0–2 and drops the fourth in column 3. playMillis is moved back by
     * seconds plus half a second, so the saved time truncates to exactly seconds; for 5, the clock
     * reads 5.5 s and 5 is saved.
     */
    private static void win(GameScreen screen, long seconds) throws Exception {
        Board board = board(screen);
        for (int c = 0; c < 3; c++)
            drop(board, USER, c);
        while (cursor(screen) != 3)
            screen.handleInput(RIGHT);
        set(screen, "playMillis", Long.valueOf(System.currentTimeMillis() - seconds * 1000 - 500));
        screen.update();
        screen.handleInput(FIRE);
        // The win is set straight after the key, before any frame is drawn.
        assertEquals("WIN", state(screen));
    }

    @Test
    public void winSavesTheTimeUnlocksTheLevelAndGoesOn() throws Exception {
        GameScreen screen = game();
        win(screen, 5);
        // By these checks the record holds the time for each level from index 0, the best times
        // from index 6, and the unlocked level count at index 12.
        int[] saved = new RecordStorage(null).loadValues();
        assertEquals(5, saved[0]);
        assertEquals("best time, lower than 215999", 5, saved[6]);
        assertEquals("levels unlocked", 1, saved[12]);
        // 62 updates pass the win screen; level 1 then starts on an empty board of 63 cells.
        updates(screen, 62);
        assertEquals("GAME", state(screen));
        assertEquals(1, level(screen));
        assertEquals(63, board(screen).remaining);

        ((long[]) field(screen, "bestTimes"))[1] = 3;
        win(screen, 7);
        saved = new RecordStorage(null).loadValues();
        assertEquals(7, saved[1]);
        assertEquals("best time kept, as it is lower", 3, saved[7]);
        assertEquals(2, saved[12]);

        updates(screen, 62);
        set(screen, "level", Byte.valueOf((byte) 5));
        win(screen, 1);
        updates(screen, 62);
        assertEquals("MAIN_MENU", state(screen));
        assertEquals(0, level(screen));
    }

    @Test
    public void computerFourLosesAndANewGameStartsAtLevelOne() throws Exception {
        GameScreen screen = game();
        set(screen, "level", Byte.valueOf((byte) 2));
        Board board = board(screen);
        // C's three on row 8 in columns 0–2 leave column 3 as their winning cell.
        for (int c = 0; c < 3; c++)
            drop(board, COMPUTER, c);
        // LEFT wraps the cursor from 0 to 6, so the user's piece falls far from column 3 and the
        // computer completes its four there.
        screen.handleInput(LEFT);
        screen.handleInput(FIRE);
        frames(screen, 12);
        assertEquals("GAMEOVER", state(screen));
        assertEquals(COMPUTER, board.grid[8][3]);
        // 50 updates pass the loss screen; a new game starts at level 0 on an empty board, not
        // back at the menu.
        updates(screen, 50);
        assertEquals("GAME", state(screen));
        assertEquals(0, level(screen));
        assertEquals(63, board(screen).remaining);
    }

    @Test
    public void fullBoardIsADrawThenTheMenu() throws Exception {
        GameScreen screen = game();
        // With one empty cell left, the user's drop fills the board and gives a draw at once; 62
        // updates then lead to the menu.
        board(screen).remaining = 1;
        screen.handleInput(FIRE);
        assertEquals("DRAW", state(screen));
        updates(screen, 62);
        assertEquals("MAIN_MENU", state(screen));
    }

    @Test
    public void fromLevelTwoTheBottomRowIsClearedOnTime() throws Exception {
        GameScreen screen = game();
        Board board = board(screen);
        drop(board, USER, 0);
        drop(board, COMPUTER, 0);
        set(screen, "levelStart", Long.valueOf(0));
        screen.update();
        // At level index 0 the overdue period starts no clear.
        assertEquals("level 1 has no clear", Byte.valueOf((byte) 0), field(screen, "clearing"));

        set(screen, "level", Byte.valueOf((byte) 1));
        screen.update();
        // At level index 1 the clear starts; once its 27 frames are drawn, the clear has finished,
        // the bottom row is gone, C has moved down to row 8, and a stone sits on top of every
        // column.
        frames(screen, 27);
        assertEquals(Byte.valueOf((byte) 0), field(screen, "clearing"));
        assertEquals(COMPUTER, board.grid[8][0]);
        assertEquals(STONE, board.grid[7][0]);
        for (int c = 1; c < 7; c++)
            assertEquals(STONE, board.grid[8][c]);
    }
}
