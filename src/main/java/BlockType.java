/**
 * One position of a piece: the box around its shape, the cells filled in that box, and the cell
 * the piece turns about (DX, DY inside the box).
 */
public class BlockType {

    /**
     * Indexed [type][position]. Each position is the one before it turned a quarter clockwise
     * about the same cell, and the last turns back into the first. Position 0 is the piece as it
     * appears, with DY 0. A piece that looks the same when turned has fewer positions.
     */
    public static final BlockType[][] TYPES = {
        { // four in a row
            new BlockType(4, 1, 0, 0, new int[] {1, 1, 1, 1}),
            new BlockType(1, 4, 0, 0, new int[] {1, 1, 1, 1})
        },
        { // square
            new BlockType(2, 2, 0, 0, new int[] {1, 1, 1, 1})
        },
        { // T
            new BlockType(3, 2, 1, 0, new int[] {1, 1, 1, 0, 1, 0}),
            new BlockType(2, 3, 1, 1, new int[] {0, 1, 1, 1, 0, 1}),
            new BlockType(3, 2, 1, 1, new int[] {0, 1, 0, 1, 1, 1}),
            new BlockType(2, 3, 0, 1, new int[] {1, 0, 1, 1, 1, 0})
        },
        { // S
            new BlockType(3, 2, 1, 0, new int[] {0, 1, 1, 1, 1, 0}),
            new BlockType(2, 3, 1, 1, new int[] {1, 0, 1, 1, 0, 1})
        },
        { // Z
            new BlockType(3, 2, 1, 0, new int[] {1, 1, 0, 0, 1, 1}),
            new BlockType(2, 3, 1, 1, new int[] {0, 1, 1, 1, 1, 0})
        },
        { // J
            new BlockType(3, 2, 1, 0, new int[] {1, 1, 1, 0, 0, 1}),
            new BlockType(2, 3, 1, 1, new int[] {0, 1, 0, 1, 1, 1}),
            new BlockType(3, 2, 1, 1, new int[] {1, 0, 0, 1, 1, 1}),
            new BlockType(2, 3, 0, 1, new int[] {1, 1, 1, 0, 1, 0})
        },
        { // L
            new BlockType(3, 2, 1, 0, new int[] {1, 1, 1, 1, 0, 0}),
            new BlockType(2, 3, 1, 1, new int[] {1, 1, 0, 1, 0, 1}),
            new BlockType(3, 2, 1, 1, new int[] {0, 0, 1, 1, 1, 1}),
            new BlockType(2, 3, 0, 1, new int[] {1, 0, 1, 0, 1, 1})
        }
    };

    private int cols;
    private int rows;
    private int dx;
    private int dy;
    private int[] matrix; // rows * cols, row-major, 1 where filled

    private BlockType(int cols, int rows, int dx, int dy, int[] matrix) {
        this.cols = cols;
        this.rows = rows;
        this.dx = dx;
        this.dy = dy;
        this.matrix = matrix;
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    public int getDX() {
        return dx;
    }

    public int getDY() {
        return dy;
    }

    public int[] getMatrix() {
        return matrix;
    }

}
