/*
 * A 9-row by 7-column connect-four style board whose cells hold byte codes: 0 for empty, 1 and 2
 * for the two players' pieces, and 5 for the filler that clearColumns writes. columnHeights[c]
 * gives the next landing row in column c as columnHeights[c]-1, counting up from the bottom row 8.
 * checkWin and countMaxRun both walk the four lines through one cell. computerPlace places trial
 * pieces with setCell, scores them with countMaxRun, and then clears them again. setCell never
 * updates columnHeights or remaining, so callers must keep them in step, for example through
 * consumeColumn.
 */
package app.game;

//游戏的实现类
public final class Board {
    //定义数组当做地图
    protected byte[][] grid;
    /**
     * Set to 63 by the two-argument constructor. isFull treats 0 as a draw, shiftDownRows raises
     * the count and clearColumns lowers it; setCell leaves it unchanged.
     */
    public int remaining;//记录剩余的个数
    /**
     * A value h means rows 0..h-1 of the column are still free. So 9 is an empty column, 0 is a
     * full one, and the next piece lands at row h-1.
     */
    protected byte[] columnHeights; // 每列剩余空间
    /**
     * Each entry is {row, column}. Only the first winCount entries belong to the run found by the
     * last checkWin.
     */
    protected byte[][] winCells = new byte[10][2]; // 四连线位置(最长一次:整列9格,起点记两次)
    /**
     * Cleared at the start of every checkWin and again when it finds no win.
     */
    protected byte winCount = 0; // 四连点数量

    /**
     * Leaves grid and columnHeights null, so only the two-argument constructor gives a board the
     * other methods can use.
     */
    public Board() {
    }

    /**
     * row and col are ignored; the size is always 9 by 7 and every column starts with 9 free rows.
     */
    public Board(byte row, byte col) {
        grid = new byte[9][7];
        columnHeights = new byte[7];
        for (int i = 0; i < grid.length; ++i) {
            for (int j = 0; j < grid[0].length; ++j)
                grid[i][j] = 0;
        }
        remaining = 9 * 7;
        for (int i = 0; i < 7; ++i) {
            columnHeights[i] = 9;
        }
    }

    //设置格子的值
    public final void setCell(byte num, byte x, byte y) {
        // x is the row and y the column; this only writes the cell.
        grid[x][y] = num;
    }

    //判断谁先连成四个就是胜利了
    public final boolean checkWin(byte x, byte y, byte a) {
        // For each axis it walks backward and then forward from (x,y) while cells equal a. Both
        // walks count (x,y), so num-1 is the run length. Example: pieces in rows 5..8 of column 3
        // with x=5 give num 1+4=5, so 4 means a win. winCells then holds 5 entries with (5,3)
        // twice.
        winCount = 0;
        byte i = x;
        byte j = x;
        byte m = y;
        byte n = y;
        int num = 0;
        try {
            // Vertical axis: j moves toward row 0 first, then i moves toward row 8.
            while (j >= 0 && grid[j][y] == a) {
                winCells[winCount][0] = j;
                winCells[winCount][1] = y;
                ++winCount;
                --j;
                num++;
            }
            while (i < grid.length && grid[i][y] == a) {
                winCells[winCount][0] = i;
                winCells[winCount][1] = y;
                ++winCount;
                ++i;
                num++;
            }
            // Returns with winCells still holding this axis's run; later axes are not checked.
            if (num - 1 >= 4)
                return true;
            num = 0;
            winCount = 0;
            // Horizontal axis along row x.
            while (n >= 0 && grid[x][n] == a) {
                winCells[winCount][0] = x;
                winCells[winCount][1] = n;
                ++winCount;
                --n;
                num++;
            }
            while (m < grid[0].length && grid[x][m] == a) {
                winCells[winCount][0] = x;
                winCells[winCount][1] = m;
                ++winCount;
                ++m;
                num++;
            }
            if (num - 1 >= 4)
                return true;
            num = 0;
            winCount = 0;
            byte _x = x;
            byte _y = y;
            // Diagonal where the row and column indices change in the same direction.
            while (_x >= 0 && _y >= 0 && grid[_x][_y] == a) {
                winCells[winCount][0] = _x;
                winCells[winCount][1] = _y;
                ++winCount;
                --_x;
                --_y;
                num++;
            }
            _x = x;
            _y = y;
            while (_x < grid.length && _y < grid[0].length && grid[_x][_y] == a) {
                winCells[winCount][0] = _x;
                winCells[winCount][1] = _y;
                ++winCount;
                ++_x;
                ++_y;
                num++;
            }
            if (num - 1 >= 4)
                return true;
            num = 0;
            winCount = 0;
            _x = x;
            _y = y;
            // Anti-diagonal: the row rises while the column falls, then the reverse.
            while (_x < grid.length && _y >= 0 && grid[_x][_y] == a) {
                winCells[winCount][0] = _x;
                winCells[winCount][1] = _y;
                ++winCount;
                ++_x;
                --_y;
                num++;
            }
            _x = x;
            _y = y;
            while (_x >= 0 && _y < grid[0].length && grid[_x][_y] == a) {
                winCells[winCount][0] = _x;
                winCells[winCount][1] = _y;
                ++winCount;
                --_x;
                ++_y;
                num++;
            }
            if (num - 1 >= 4)
                return true;
        } catch (Exception e) {
            // Any exception is printed and reported as no win.
            System.out.println("Map " + "IsWin()" + e.toString());
            return false;
        }
        // No axis reached four, so the recorded cells are discarded.
        winCount = 0;
        return false;
    }

    //判断地板是否全部填满(平局)
    public final boolean isFull() {
        try {
            return remaining == 0;
        } catch (Exception e) {
            System.out.println("Map " + "IsEqual()" + e.toString());
        }
        return false;
    }

    /**
     * Ignored once the column reaches 0, so heights never go negative; an out-of-range column is
     * caught and printed.
     */
    public final void consumeColumn(int column) {
        try {
            if (columnHeights[column] <= 0)
                return;
            --columnHeights[column];
        } catch (Exception e) {
            System.out.println("Map " + "AddPlace" + e.toString());
        }
    }

    /**
     * Returns 0 for a bad index, which callers read the same as a full column.
     */
    public final byte getColumnHeight(byte column) {
        try {
            return columnHeights[column];
        } catch (Exception e) {
            System.out.println(" Map " + "Place()" + e.toString());
        }
        return 0;
    }

    //ai的判断
    private int countMaxRun(int x, int y, int player) {
        // Uses the same two-way walks as checkWin, without recording cells. Each count drops by
        // one because (x,y) is counted twice. The result is the longest run through (x,y),
        // including it, or 0 on an exception.
        try {
            int h = 0;
            int v = 0;
            int d = 0;
            int dd = 0;
            int r = x;
            int c = y;

            // vertical
            while (r >= 0 && grid[r][y] == player) {
                r--;
                v++;
            }
            r = x;
            while (r < grid.length && grid[r][y] == player) {
                r++;
                v++;
            }
            v--;

            // horizontal
            while (c >= 0 && grid[x][c] == player) {
                c--;
                h++;
            }
            c = y;
            while (c < grid[0].length && grid[x][c] == player) {
                c++;
                h++;
            }
            h--;

            // diagonal
            r = x;
            c = y;
            while (r >= 0 && c >= 0 && grid[r][c] == player) {
                r--;
                c--;
                d++;
            }
            r = x;
            c = y;
            while (r < grid.length && c < grid[0].length && grid[r][c] == player) {
                r++;
                c++;
                d++;
            }
            d--;

            // antidiagonal
            r = x;
            c = y;
            while (r < grid.length && c >= 0 && grid[r][c] == player) {
                r++;
                c--;
                dd++;
            }
            r = x;
            c = y;
            while (r >= 0 && c < grid[0].length && grid[r][c] == player) {
                r--;
                c++;
                dd++;
            }
            dd--;

            return maxOfFour(h, v, d, dd);
        } catch (Exception e) {
            System.out.println("Map " + "CalNum()" + e.toString());
            return 0;
        }
    }

    //返回四个数中的最大值
    private static int maxOfFour(int h, int v, int d, int dd) {
        int max = h;
        if (max < v) {
            max = v;
        }
        if (max < d) {
            max = d;
        }
        if (max < dd) {
            max = dd;
        }

        return max;
    }

    //ai的判断(挡住对方的进攻,自己重点的主攻)
    public final byte computerPlace() {
        // Tries thresholds i=4 down to 1. At each threshold it first tests a piece of code 1 in
        // every open column, then a piece of code 2. So a four for 1 outranks a four for 2, which
        // outranks a three for 1. Every trial cell is reset to 0, so the grid is unchanged on
        // return. The method returns a column but does not play it.
        byte j = 0;
        try {
            for (int i = 4; i > 0; --i) {
                for (j = 0; j < grid[0].length; ++j) {
                    // The column has a free row and its landing cell is empty.
                    if (getColumnHeight(j) - 1 >= 0 && grid[getColumnHeight(j) - 1][j] == 0) {
                        setCell((byte) 1, (byte) (getColumnHeight(j) - 1), j);
                        if (countMaxRun(getColumnHeight(j) - 1, j, 1) >= i) {
                            setCell((byte) 0, (byte) (getColumnHeight(j) - 1), j);
                            return j;
                        } else {
                            setCell((byte) 0, (byte) (getColumnHeight(j) - 1), j);
                        }
                    }
                }
                for (j = 0; j < grid[0].length; ++j) {
                    if (getColumnHeight(j) - 1 >= 0 && grid[getColumnHeight(j) - 1][j] == 0) {
                        setCell((byte) 2, (byte) (getColumnHeight(j) - 1), j);
                        if (countMaxRun(getColumnHeight(j) - 1, j, 2) >= i) {
                            setCell((byte) 0, (byte) (getColumnHeight(j) - 1), j);
                            return j;
                        } else {
                            setCell((byte) 0, (byte) (getColumnHeight(j) - 1), j);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Map " + "ComputerAiPlace()" + j + "  " + e.toString());
        }
        // With i=1 any open column qualifies, so this point is reached only when no column has
        // room or an exception occurred. The loop keeps cycling j until it finds a column with
        // room, so it must only run while one exists.
        j = 0;
        while (getColumnHeight(j) - 1 < 0) {
            if (++j == grid[0].length)
                j = 0;
        }
        return j;
    }

    //移动地板
    protected final void shiftDownRows() {
        // Pieces in the bottom row are dropped, so each one gives its column a free cell back and
        // raises remaining. The count must come before the copy loop, which overwrites row 8.
        try {
            for (int j = 0; j < grid[0].length; ++j) {
                if (grid[grid.length - 1][j] != 0) {
                    remaining++;
                    columnHeights[j]++;
                }
            }
            // Copies bottom-up so each row takes the old contents of the row above it; row 0 is
            // then emptied.
            for (int i = grid.length - 1; i > 0; --i) {
                for (int j = 0; j < grid[0].length; ++j)
                    grid[i][j] = grid[i - 1][j];
            }
            for (byte j = 0; j < grid[0].length; ++j)
                grid[0][j] = 0;
        } catch (Exception e) {
            System.out.println("map delete1()" + e.toString());
        }
    }

    //把每列最上面的空位填为5
    protected final void clearColumns() {
        // Fills the next free cell of every non-full column with 5. Example: a column with height
        // 9 gets 5 at row 8 and drops to height 8, and remaining falls by one. Full columns are
        // skipped.
        for (byte i = 0; i < grid[0].length; ++i) {
            if (getColumnHeight(i) != 0) {
                setCell((byte) 5, (byte) (getColumnHeight(i) - 1), i);
                grid[columnHeights[i] - 1][i] = 5;
                remaining--;
                columnHeights[i]--;
            }
        }
    }
}
