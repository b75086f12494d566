/*
 * Checks the piece table and how a Block moves on a board of 10 columns and 20 rows, stored
 * row-major as row * 10 + column with -1 for an empty cell. The first test walks every position in
 * BlockType.TYPES. The others place a Block with setCoord and ask collisionIf whether a shifted or
 * turned piece would hit a wall, the floor or a filled cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlockTest {

    /**
     * All 200 cells start at -1, so any other value written by a test marks a filled cell.
     */
    private static int[] emptyBoard() {
        int[] board = new int[20 * 10];
        for (int i = 0; i < board.length; i++)
            board[i] = -1;
        return board;
    }

    @Test
    public void everyPositionHasFourCellsAndTurnsAboutAFilledCellNearTheTop() {
        assertEquals(7, BlockType.TYPES.length);
        for (int t = 0; t < BlockType.TYPES.length; t++) {
            assertEquals(0, BlockType.TYPES[t][0].getDY());
            for (int p = 0; p < BlockType.TYPES[t].length; p++) {
                BlockType shape = BlockType.TYPES[t][p];
                int[] matrix = shape.getMatrix();
                int filled = 0;
                for (int i = 0; i < matrix.length; i++)
                    if (matrix[i] > 0)
                        filled++;
                assertEquals(4, filled);
                assertEquals(shape.getCols() * shape.getRows(), matrix.length);
                // The turning cell must be filled: for the second T position, DY 1 times 2 columns
                // plus DX 1 gives index 3, which holds 1.
                assertTrue(matrix[shape.getDY() * shape.getCols() + shape.getDX()] > 0);
                assertTrue(shape.getDY() <= 1);
            }
        }
    }

    @Test
    public void turningWrapsBothWays() throws Exception {
        // The T has four positions, so turning back from 0 wraps to 3 and turning forward again
        // wraps to 0. The line has two, so two forward turns leave it flat again.
        Block t = new Block(2);
        t.rotate(-1);
        assertEquals(3, Emulator.get(t, "position"));
        t.rotate(1);
        assertEquals(0, Emulator.get(t, "position"));
        Block line = new Block(0);
        line.rotate(1);
        line.rotate(1);
        assertEquals(4, line.getCols());
        line.rotate(-1);
        assertEquals(4, line.getRows());
    }

    @Test
    public void collidesWithWallsFloorAndFilledCells() {
        int[] board = emptyBoard();
        Block line = new Block(0); // flat, 4 wide
        line.setCoord(0, 5);
        // At x 0, a shift of -1 would put the leftmost cell in column -1.
        assertTrue(line.collisionIf(-1, 0, 0, board, 10, 20));
        line.setCoord(6, 5);
        assertFalse(line.collisionIf(0, 0, 0, board, 10, 20));
        // At x 6 the flat line covers columns 6 to 9, so one more step right would reach column
        // 10.
        assertTrue(line.collisionIf(1, 0, 0, board, 10, 20));
        line.setCoord(3, 19);
        assertTrue(line.collisionIf(0, 1, 0, board, 10, 20));
        line.setCoord(3, 18);
        assertFalse(line.collisionIf(0, 1, 0, board, 10, 20));
        board[19 * 10 + 6] = 0xFF0000;
        // From row 18 the fall lands in row 19, columns 3 to 6, and the cell filled at column 6 is
        // under the piece.
        assertTrue(line.collisionIf(0, 1, 0, board, 10, 20));
    }

    @Test
    public void turnAtTheRightWallIsPushedBackOrRefused() {
        int[] board = emptyBoard();
        for (int c = 0; c < 3; c++)
            board[6 * 10 + c] = 0xFF0000; // just after the row the turned piece lies in
        Block line = new Block(0);
        line.rotate(1); // standing, in column 9 from row 5
        line.setCoord(9, 5);
        // Turned flat at column 9, the line would stick out past column 9, so collisionIf moves it
        // left to x 6 and reports no collision. The cells filled in row 6 are outside it.
        assertFalse(line.collisionIf(0, 0, 1, board, 10, 20));
        assertEquals(6, line.getX());

        board[5 * 10 + 7] = 0xFF0000;
        line.setCoord(9, 5);
        // With column 7 of row 5 filled, the moved-back place is blocked, so the turn is refused
        // and x stays 9.
        assertTrue(line.collisionIf(0, 0, 1, board, 10, 20));
        assertEquals(9, line.getX());
    }
}
