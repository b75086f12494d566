/*
 * Models one falling piece: a shape index into BlockType.TYPES, a rotation index into that shape's
 * row of variants, a colour and a board coordinate. The canvas asks collisionIf whether a move,
 * drop or rotation fits the int board before calling move or rotate, and calls applyToBoard to
 * write the piece's colour into the board once it lands. Cell (c, r) of the variant's matrix maps
 * to board column blockX - dx + c and row blockY - dy + r, and the collision, board-writing and
 * drawing code all use that mapping. randomBlock keeps one static field across calls so that two
 * consecutive random pieces never share a shape.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Block {

    /**
     * Index into BlockType.TYPES; the constructor turns an out-of-range value into 0.
     */
    private int type; // block type
    /**
     * Index of the current rotation variant within BlockType.TYPES[type]; rotate keeps it between
     * 0 and that row's length minus one.
     */
    private int position = 0; // block position
    /**
     * Cached BlockType.TYPES[type][position]; the constructor and rotate set it together with
     * position so the two stay in step.
     */
    private BlockType blockType; // block type and position
    
    private int colorR;
    private int colorG;
    private int colorB;
    /**
     * Board coordinate of the variant's reference cell; the matrix's top-left cell sits dx columns
     * left of it and dy rows above it.
     */
    private int blockX;
    private int blockY;


    /**
     * Shape chosen by the last randomBlock call, shared by every instance and starting at 0.
     */
    private static int prevRandomBlockType;
    
    public int getX() {
        return blockX;
    }
    
    public int getY() {
        return blockY;
    }
    
    public int getCols() {
        return blockType.getCols();
    }
    
    public int getRows() {
        return blockType.getRows();
    }
    
    public void setCoord(int x, int y) {
        blockX = x;
        blockY = y;
    }

    /**
     * Colours are fixed per shape index, so a given shape always draws in the same colour, and a
     * new block always starts in rotation variant 0.
     */
    public Block (int type) {
        // safe check if out of range
        if ((type < 0) || (type > (BlockType.TYPES.length - 1)))
            type = 0;
        switch(type) {
            case 0: // RED
                colorR = 0xFF; colorG = 0x00; colorB = 0x00;
                break;
            case 1: // GREEN
                colorR = 0x00; colorG = 0xFF; colorB = 0x00;
                break;
            case 2: // BLUE
                colorR = 0x00; colorG = 0x00; colorB = 0xFF;
                break;
            case 3: // YELLOW 
                colorR = 0xFF; colorG = 0xFF; colorB = 0x00;
                break;
            case 4: // MAGENTA
                colorR = 0xFF; colorG = 0x00; colorB = 0xFF;
                break;
            case 5: // CYAN
                colorR = 0x00; colorG = 0xFF; colorB = 0xFF;
                break;
            case 6:
                colorR = 100; colorG = 0xFF; colorB = 100;
                break;
            case 7:
                colorR = 200; colorG = 100; colorB = 255;
                break;
            case 8: //darkblue
                colorR = 50; colorG = 100; colorB = 200;
                break;
        }
            
        
        this.type = type;
        this.blockType = BlockType.TYPES[this.type][this.position];
    }

    /**
     * Changes the variant by times steps, positive or negative, with no collision test of its own;
     * the canvas calls collisionIf with the same value first.
     */
    public void rotate(int times) {
        int newP;
        newP = newPositionRotation(this.blockType, times, this.type, this.position);
        blockType = BlockType.TYPES[type][newP];
        position = newP;
    }
    
    // rotate modular
    private static int newPositionRotation(BlockType blockType, int times, int type, int position) {
        // Wraps position + times into the variant range with a single correction, which is enough
        // because the remainder keeps times within (-modP, modP); with 4 variants, position 3 and
        // times 1 give 4, wrapped to 0, and position 0 and times -1 give -1, wrapped to 3.
        int tempP, modP, newP;
        modP = BlockType.TYPES[type].length;
        tempP = position;
        tempP += times % modP;
        
        if(tempP < 0) {
            newP = tempP + modP;
        }
        else if(tempP >= modP) {
            newP = tempP - modP;
        }
        else {
            newP = tempP;
        }
        return newP;
    }
    
    /**
     * Drawing subtracts dx again, so the leftmost matrix column lands at (boardColumns - cols) /
     * 2; for 10 columns and a 4-wide variant that is column 3, and the row stays the same.
     */
    public void horizontalCenter(int boardColumns) {
        this.setCoord((boardColumns - this.getCols()) / 2 + this.blockType.getDX(), blockY);    
    }
    
    // return true if there is collision
    public boolean collisionIf(int moveX, int moveY, int rotate, int[] board, int boardColumns, int boardRows) {
        // Tests the variant that rotate steps would give, shifted by moveX and moveY, against the
        // side walls, the floor and the occupied cells of board.
        BlockType blockRotated;
        int position, dx, dy, x, y, cols, rows, left, right, bottom, shiftX, c, r, boardSpaceY, boardSpaceX;
        int[] matrix;
        position = newPositionRotation(blockType, rotate, type, this.position);
        blockRotated = BlockType.TYPES[type][position];
        
        dx = blockRotated.getDX();
        dy = blockRotated.getDY();
        
        x = blockX + moveX;
        y = blockY + moveY;
        
        matrix = blockRotated.getMatrix();
        
        cols = blockRotated.getCols();
        rows = blockRotated.getRows();
        
        // left is the first occupied column, while right and bottom are one past the last occupied
        // column and row, so right may equal boardColumns and bottom may equal boardRows.
        left = x - dx;
        right = x + cols - dx;
        bottom = y + rows - dy;

        if ((left < 0) || (right >= boardColumns + 1)) {
            // A plain move into a wall is rejected outright; only a rotation gets pushed back
            // inside the board.
            if (rotate == 0)
                return true;
                // rotated block sticks out: try to push it back inside the board
                shiftX = 0;
                // shiftX is positive when the piece sticks out on the left and negative on the
                // right; right 12 on a 10-column board gives -2.
                if (left < 0)
                    shiftX = left * -1;
                else
                    shiftX = boardColumns - right;

                // Checks the pushed-in position for floor and cell collisions before committing to
                // it.
                if (collisionIf(shiftX, 0, rotate, board, boardColumns, boardRows)) {
                    return true;
                }
                else {
                    // Side effect: the block itself moves by shiftX here, so a following rotate
                    // call acts at the pushed-in position, and x is updated so the scan below
                    // tests that position.
                    this.move(shiftX, 0);
                    x += shiftX;
                }
        }
        
        // Passing the floor counts as a collision; there is no ceiling test, so a piece may sit
        // partly above row 0.
        if (bottom >= boardRows + 1)
            return true;
        
        for (c = 0; c < cols; c++) {
            for (r = 0; r < rows; r++) {
                boardSpaceX = x - dx + c;
                boardSpaceY = y - dy + r;
                // Cells at a negative board position are skipped, so a piece entering from above
                // the top is not blocked there.
                if (boardSpaceX >= 0 && boardSpaceY >= 0) {
                    // A filled matrix cell collides with any board slot other than -1, the empty
                    // marker.
                    if ((matrix[r * cols + c] > 0) && (board[boardSpaceY * boardColumns + boardSpaceX] != -1))
                        return true;
                }
            }
        }

        return false;
    }
    
    public void setGraphicsColor(Graphics g) {
        g.setColor(colorR, colorG, colorB);
    }
    
    /**
     * Reduces nextInt() modulo the shape count, drops the sign, and redraws until the result
     * differs from the previous pick.
     */
    public static Block randomBlock() {
        Random random;
        int type;
        random = new Random();
        do {
            type = 0;
            type = random.nextInt() % BlockType.TYPES.length;
            if (type < 0)
                type *= -1;
        } while (type == Block.prevRandomBlockType);
        Block.prevRandomBlockType = type;
        return new Block(type);
    }
    
    public void applyToBoard(int[] board, int boardCols, int boardRows) {
        int dx, dy, x, y, cols, rows, c, r, slot;
        int[] matrix;
        BlockType block;
        // Packs the colour as 0xRRGGBB, so yellow gives 0xFFFF00; the canvas later draws board
        // cells from this value.
        int val = (colorR << 16) + (colorG << 8) + colorB;
        block = blockType;
        dx = block.getDX();
        dy = block.getDY();

        x = blockX;
        y = blockY;

        cols = getCols();
        rows = getRows();

        matrix = block.getMatrix();
        
        // Writes without bounds checks, so every filled cell must lie inside the board; the canvas
        // calls this only for a piece whose downward move collisionIf has refused.
        for (c = 0; c < cols; c++) {
            for (r = 0; r < rows; r++) {
                if (matrix[r * cols + c] > 0) {
                    slot = x - dx + c;                            
                    board[(y - dy + r) * boardCols + slot] = val;
                }
            }
        }
        
    }
    
    public void move(int x, int y) {
        this.blockX += x;
        this.blockY += y;
    }
    
    /**
     * Sets the packed colour, then reads its components back from the Graphics so the RGB overload
     * can shade it.
     */
    public static void renderBlock(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        renderBlock(g, x, y, w, h, g.getRedComponent(), g.getGreenComponent(), g.getBlueComponent());
    }
    
    public static void renderBlock(Graphics g, int x, int y, int w, int h, int colorR, int colorG, int colorB) {
        
        g.setColor(colorR, colorG, colorB);
        g.fillRect(x, y, w, h);
        
        // The lower triangle is drawn a fifth darker per channel, so 255 becomes 204.
        colorR = colorR - (colorR / 5);
        colorG = colorG - (colorG / 5);
        colorB = colorB - (colorB / 5);
        
        g.setColor(colorR, colorG, colorB);
        g.fillTriangle(x + w / 2, y + h / 2, x, y + h, x + w, y + h);
        g.setColor(0, 0, 0);
        g.drawRect(x, y, w, h);
    }
    
    public void render(Graphics g, int boardX, int boardY, int blockWidth, int blockHeight, int[] board) {
        int[] matrix;
        int cols, rows, dx, dy;
        
        matrix = blockType.getMatrix();
        cols = blockType.getCols();
        rows = blockType.getRows();
        dx = blockType.getDX();
        dy = blockType.getDY();
        
        // Cells with a negative board row or column are not drawn, so a piece partly above the top
        // shows only its visible cells.
        for (int ix = 0; ix < cols; ix++)
            for (int iy = 0; iy < rows; iy++)
                if ((matrix[iy * cols + ix] > 0) && (blockX - dx + ix >= 0) && (blockY - dy + iy >= 0))
                    Block.renderBlock(g,
                            boardX + (blockX - dx + ix) * blockWidth,
                            boardY + (blockY - dy + iy) * blockHeight,
                            blockWidth,
                            blockHeight,
                            colorR, colorG, colorB
                    );
    
    }
   
}
