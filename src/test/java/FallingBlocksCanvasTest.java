/*
 * Checks scoring and the level rules by calling FallingBlocksCanvas methods directly, with a drop
 * interval of 1000. The private board array and the private breakFullRows method are reached by
 * reflection. The emulator is started once for the class, so the canvas is built inside a running
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scoring and level rules, on a game canvas whose loop is not started.
 */
public class FallingBlocksCanvasTest {

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    private static void fillRow(int[] board, int row, int cells) {
        for (int c = 0; c < cells; c++)
            board[row * 10 + c] = 0x00FF00;
    }

    @Test
    public void fullRowsAreClearedAndScoredWithTheLevelBonus() throws Exception {
        FallingBlocksCanvas game = new FallingBlocksCanvas(null, 1000);
        int[] board = (int[]) Emulator.get(game, "board");
        int[] added = {1, 3, 5, 6};
        // At level 1, clearing 1, 2, 3 and 4 full rows adds 1, 3, 5 and 6 points.
        for (int rows = 1; rows <= 4; rows++) {
            int before = game.getScore();
            for (int r = 0; r < rows; r++)
                fillRow(board, 19 - r, 10);
            Emulator.call(game, "breakFullRows");
            assertEquals(added[rows - 1], game.getScore() - before);
        }

        // rows 19 and 17 are full, row 18 is not: both full rows go, and row 18 ends at the bottom
        fillRow(board, 19, 10);
        fillRow(board, 18, 4);
        fillRow(board, 17, 10);
        // Ten levelUp calls raise the level to 2. At that level, two full rows add the two-row 3
        // plus 1.
        for (int i = 0; i < 10; i++)
            game.levelUp(); // level 2
        int before = game.getScore();
        Emulator.call(game, "breakFullRows");
        assertEquals(3 + 1, game.getScore() - before);
        // Once rows 19 and 17 are gone, the four cells of row 18 sit in row 19, and rows above
        // come down empty.
        assertEquals(0x00FF00, board[19 * 10 + 3]);
        assertEquals(-1, board[19 * 10 + 4]);
        assertEquals(-1, board[18 * 10]);

        before = game.getScore();
        Emulator.call(game, "breakFullRows");
        // With no full row left, a call at level 2 still adds 1.
        assertEquals(1, game.getScore() - before);
    }

    @Test
    public void levelRisesEveryTenPiecesWithAShorterDropNeverBelowZero() throws Exception {
        FallingBlocksCanvas game = new FallingBlocksCanvas(null, 1000);
        for (int i = 0; i < 9; i++)
            game.levelUp();
        assertEquals(1000, Emulator.get(game, "dropInterval"));
        // Only the tenth call raises the level, and it takes 30 off the interval.
        game.levelUp();
        assertEquals(970, Emulator.get(game, "dropInterval"));
        assertEquals(2, Emulator.get(game, "level"));

        game.setDropInterval(40);
        for (int i = 0; i < 20; i++)
            game.levelUp();
        // From 40, the next drop of 30 gives 10, and the one after clamps at 0 instead of going to
        // -20.
        assertEquals(0, Emulator.get(game, "dropInterval"));
        assertEquals(4, Emulator.get(game, "level"));
    }
}
