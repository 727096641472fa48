/*
 * Checks Board's four-in-a-row test, the computer's column choice and the bottom-row clear on
 * hand-built 7x9 positions. board() builds a position from one string per row, top row first, by
 * dropping pieces column by column, the way the game fills cells.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {
    /**
     * Cell codes as the tests write them into the grid; an empty cell reads 0.
     */
    private static final byte USER = 1, COMPUTER = 2, STONE = 5;

    /** Drops a piece into a column, as the game does when a drop lands. */
    static void drop(Board board, byte piece, int column) {
        // getColumnHeight is the count of free cells in the column, so on an empty column of 9 the
        // piece goes to row 8, the bottom.
        board.setCell(piece, (byte) (board.getColumnHeight((byte) column) - 1), (byte) column);
        board.consumeColumn(column);
        // remaining counts the empty cells, which is 63 on a fresh 7x9 board.
        board.remaining--;
    }

    private static Board board(String... rows) {
        Board board = new Board((byte) 7, (byte) 9);
        // Dropping the last string first puts it on row 8, so the strings read top to bottom as
        // they appear on screen.
        for (int r = rows.length - 1; r >= 0; r--)
            for (int c = 0; c < 7; c++)
                if (rows[r].charAt(c) != '.')
                    drop(board, (byte) (rows[r].charAt(c) == 'U' ? USER : rows[r].charAt(c) == 'C' ? COMPUTER : STONE), c);
        return board;
    }

    @Test
    public void checkWinFindsFourInEachDirection() {
        // Three U's alone do not win; the U dropped in column 3 makes four on row 8, and cell
        // (8,4) is a C, so it never counts for U.
        Board row = board("UUU.CCC");
        assertFalse(row.checkWin((byte) 8, (byte) 0, USER));
        drop(row, USER, 3);
        assertTrue(row.checkWin((byte) 8, (byte) 3, USER));
        assertFalse(row.checkWin((byte) 8, (byte) 4, USER));

        Board column = board("U......", "U......", "U......", "U......");
        assertTrue(column.checkWin((byte) 5, (byte) 0, USER));

        // The C's sit at (8,0), (7,1), (6,2) and (5,3), a rising diagonal, found from either end.
        Board diagonal = board("...C...", "..CU...", ".CUU...", "CUUU...");
        assertTrue(diagonal.checkWin((byte) 5, (byte) 3, COMPUTER));
        assertTrue(diagonal.checkWin((byte) 8, (byte) 0, COMPUTER));

        Board antidiagonal = board("U......", "CU.....", "CCU....", "CCCU...");
        assertTrue(antidiagonal.checkWin((byte) 7, (byte) 2, USER));
        assertFalse(antidiagonal.checkWin((byte) 7, (byte) 2, COMPUTER));
    }

    @Test
    public void checkWinFindsRunsLongerThanFour() {
        // Filling column 2 joins the two runs into six U's, so a run longer than four still
        // counts.
        Board row = board("UU.UUUC");
        drop(row, USER, 2);
        assertTrue(row.checkWin((byte) 8, (byte) 2, USER));

        // Nine stacked U's are checked from row 4, the middle of the run, not from its end.
        Board column = board("U......", "U......", "U......", "U......", "U......", "U......", "U......", "U......", "U......");
        assertTrue(column.checkWin((byte) 4, (byte) 0, USER));
    }

    @Test
    public void computerPlaceBlocksTheUsersFourAndMakesItsOwn() {
        // Each position has one answer: block U's three in column 3, block the stack in column 5,
        // make C's four in columns 2–5, join C's runs, or block U's split four.
        assertEquals(3, board("UUU.CC.").computerPlace());
        assertEquals(5, board(".....U.", ".....U.", "C....U.").computerPlace());
        assertEquals(2, board("UU.CCC.").computerPlace());
        assertEquals(2, board("CC.CC..").computerPlace());
        assertEquals(2, board("UU.UU..").computerPlace());
    }

    @Test
    public void computerPlaceReachesTheTopRow() {
        // Columns 0–3 are filled up to row 1, and column 3 has only row 0 free, so blocking U's
        // three on the top row means using the last cell of the board's top row.
        Board board = board("UUU....", "CCUC...", "UUCU...", "CCUC...", "UUCU...", "CCUC...", "UUCU...", "CCUC...", "UUCU...");
        assertEquals(3, board.computerPlace());
    }

    @Test
    public void bottomRowClearShiftsRowsDownAndDropsAStoneIntoEachColumn() {
        // The bottom row holds four pieces, so shifting it out frees 4 cells; the rows above move
        // down one, and column 4's lone U goes with the bottom row.
        Board board = board("C......", "UC.....", "UUC.U..");
        int remaining = board.remaining;
        board.shiftDownRows();
        assertEquals(remaining + 4, board.remaining);
        assertEquals(USER, board.grid[8][0]);
        assertEquals(COMPUTER, board.grid[8][1]);
        assertEquals(COMPUTER, board.grid[7][0]);
        assertEquals(0, board.grid[8][4]);
        assertEquals(7, board.getColumnHeight((byte) 0));
        assertEquals(9, board.getColumnHeight((byte) 4));

        // clearColumns then puts one stone on top of each of the 7 columns, using 7 cells, even in
        // an empty column such as column 4.
        board.clearColumns();
        assertEquals(STONE, board.grid[6][0]);
        assertEquals(STONE, board.grid[8][4]);
        assertEquals(6, board.getColumnHeight((byte) 0));
        assertEquals(remaining + 4 - 7, board.remaining);
    }
}
