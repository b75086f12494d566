/*
 * Runs one game on its own thread: run sizes the board to the screen and creates the current and
 * preview pieces, then loops, drawing, calling tick unless paused, and sleeping sleepTime ms.
 * board is a row-major boardRows × boardColumns array that holds -1 for empty cells and a packed
 * 0xRRGGBB colour for locked ones, and Block reads and writes it through collisionIf and
 * applyToBoard. tick turns key states into single-step moves and rotations, drops the piece when
 * the timer or the down key allows, and on landing locks it, clears full rows, scores and advances
 * the level. The MIDlet calls start, stop and pauseResume, and tick calls back into it through
 * gameOver.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class FallingBlocksCanvas extends GameCanvas implements Runnable {
    private FallingBlocksMIDlet midlet;
    private int dropInterval; // 1000 = 1sec
    /**
     * Loop period in ms and the amount dropTimeCounter grows per tick; setDropInterval fixes it at
     * 30.
     */
    private int sleepTime; // in ms
    private boolean gameRunning = true;
    private boolean gamePaused = false;
    private Thread runner = null;
    private int width, height;
    private int boardColumns = 10, boardRows = 20;
    private int boardX,
                boardY,
                boardWidth,
                boardHeight;
    
    private int scoreBoardWidth;
    
    private int[] board = new int[boardRows * boardColumns];
    /**
     * Stays all zero; the preview piece's render gets it in place of the real board.
     */
    private int[] emptyBoard = new int[boardRows * boardColumns];
    private Block currentBlock = null;
    private Block nextBlock = null;
    private int blockWidth = 10;
    private int blockHeight = 10;
    
    private int score = 0;
    private int level = 1;
    private static final int LEVEL_UP_BLOCKS_NUM = 10;
    /**
     * Locked pieces left before the next level.
     */
    private int blocks_before_level_up = LEVEL_UP_BLOCKS_NUM;
    
    private int fontHeight;
    
    /**
     * Milliseconds of ticks since the last drop attempt, compared with dropInterval.
     */
    private int dropTimeCounter = 0;
    /**
     * Key bits from the previous tick, so a move or rotation fires once per key change rather than
     * on every tick while the key is held.
     */
    private int prevKeyStates = 0;
    
    public int getScore() {
        return score;
    }
    
    /**
     * Called once per locked piece: every 10th call cuts dropInterval by 30 ms, with 0 as the
     * floor, and raises level, so 1000 ms becomes 970 ms after the first 10 pieces.
     */
    public void levelUp() {
        blocks_before_level_up--;
        if (blocks_before_level_up <= 0) {
            blocks_before_level_up = LEVEL_UP_BLOCKS_NUM;
            dropInterval -= 30;
            if (dropInterval <= 0) {
                dropInterval = 0; 
            }
            level++;
            setDropInterval(dropInterval); 
        }
        
    }
    
    
    public FallingBlocksCanvas(FallingBlocksMIDlet midlet, int dropInterval) {
        super(true);
        
        this.midlet = midlet;
        this.setDropInterval(dropInterval);
        
        // -1 marks an empty cell; any other value is a colour.
        for (int i = 0; i < board.length; i++)
            board[i] = -1;
    }
    
    /**
     * Set when a piece locks, so that a held down key does not keep fast-dropping the next piece;
     * cleared once down is released.
     */
    private boolean isQuickDropLocked = false;
    
    /**
     * One to four rows cleared at once score 1, 3, 5 or 6, and every call adds level - 1 even when
     * no row was cleared, so two rows at level 3 give 3 + 2 = 5.
     */
    private void calculateScore(int deletedRows) {
        if (deletedRows == 1)
            score++;
        else if (deletedRows == 2)
            score += 3;
        else if (deletedRows == 3)
            score += 5;
        else if (deletedRows == 4)
            score += 6;

        score += level - 1; 

    }
    
    public void setDropInterval(int dropInterval) {
        this.dropInterval = dropInterval;
        // The tick period does not depend on dropInterval; drop speed comes only from comparing
        // dropTimeCounter with it.
        this.sleepTime = 30;
    }
            
    public void pauseResume() {
        if (this.gamePaused == true)
            this.gamePaused = false;
        else
            this.gamePaused = true;
    }
    
    /**
     * Layout is computed from the screen size each time the loop starts, with square cells and one
     * cell of margin above the board.
     */
    public void run() {
        Graphics g;
        Font font;
        g = getGraphics();
        font = g.getFont();
        g.setFont(Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL));
        font = g.getFont();

        this.fontHeight = font.getHeight();
        
        this.width = this.getWidth();
        this.height = this.getHeight();
        
        
        this.scoreBoardWidth = font.stringWidth("Score:   ") + 5;

        // Cells are square and take the tighter of two fits: the width left after the score column
        // divided by boardColumns, and the height divided by boardRows + 2 for the margins; a 240
        // × 320 screen with a 60-pixel score column gives 18 and 14, so cells are 14 pixels.
        int calcBlockWidth = (this.width - scoreBoardWidth) / this.boardColumns;
        int calcBlockHeight = this.height / (this.boardRows + 2);
        
        if (calcBlockWidth > calcBlockHeight) {
            this.blockHeight = calcBlockHeight;
            this.blockWidth = this.blockHeight;
        }
        else {
            this.blockWidth = calcBlockWidth;
            this.blockHeight = this.blockWidth;
        }
        
        this.boardWidth = this.blockWidth * this.boardColumns;
        this.boardHeight = this.blockHeight * this.boardRows;
        
        // Centres the board and score column together horizontally.
        this.boardX = (this.width - this.boardWidth - this.scoreBoardWidth) / 2;
        this.boardY = this.blockHeight;
        
        
        //init game
        currentBlock = Block.randomBlock();
        nextBlock = Block.randomBlock();
        // The preview has its own drawing area, so this offset only shifts it two cells within
        // that area; horizontalCenter places it on the board once it becomes current.
        nextBlock.move(2, 0);
        currentBlock.horizontalCenter(boardColumns);
        
        
        
        
        
        while(gameRunning) {
            render(g);
            flushGraphics();
            
            if (!gamePaused)
                tick();

            // An interrupt ends the loop, and with it the game thread.
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ex) {
                gameRunning = false;
            }
        }
    }
    
    public void start() {
        if (runner == null) {
            gameRunning = true;
            runner = new Thread(this);
            runner.start();
        }
    }
    
    public void stop() {
        // Only clears the flag, so the thread ends after its current iteration; nulling runner
        // lets a later start create a new thread.
        gameRunning = false;
        if (runner != null)
            runner = null;
        
    }
    
    private void tick() {
        int keyStates;
        int drop = 1;
        int move = 0;
        int rotate = 0;
        boolean quickDrop = false;
        
        keyStates = this.getKeyStates();

        // Fast drop moves the piece one row on every tick while down is held, unless the last
        // landing locked it.
        if (((keyStates & DOWN_PRESSED) != 0) && (false == isQuickDropLocked)) {
            quickDrop = true;           
        }
        else if (((keyStates & DOWN_PRESSED) == 0) && (true == isQuickDropLocked)) {
            isQuickDropLocked = false;
        }
        
        // One action per key-state change, with left, right, fire and up checked in that order.
        if (prevKeyStates != keyStates) {
            if ((keyStates & LEFT_PRESSED) != 0) {
                move = -1;
            }
            else if ((keyStates & RIGHT_PRESSED) != 0) {
                move = 1;
            }
            else if ((keyStates & FIRE_PRESSED) != 0) {
                rotate = 1;
            }
            else if ((keyStates & UP_PRESSED) != 0) {
                rotate = -1;
            }
            prevKeyStates = 0;
        }
        
        
        // move down per interval
        if ((drop != 0) && ((dropTimeCounter >= this.dropInterval) || (quickDrop == true))) {
            if(!currentBlock.collisionIf(0, drop, 0, board, boardColumns, boardRows)) {
                currentBlock.move(0, drop);
            }
            else {
                //if it's dead
                if(currentBlock.getY() == 0)
                    midlet.gameOver();
                else {
                    // The piece is written to the board before rows are cleared, and the level
                    // counter advances before the preview piece becomes current and is centred.
                    isQuickDropLocked = true;
                    currentBlock.applyToBoard(board, boardColumns, boardRows);
                    breakFullRows();
                    levelUp();
                    currentBlock = nextBlock;
                    nextBlock = Block.randomBlock();
                    nextBlock.move(2, 0);
                    currentBlock.horizontalCenter(boardColumns);
                    
                }
            }
            this.dropTimeCounter = 0;
            // A drop tick discards the horizontal move, so a piece never shifts sideways in the
            // tick it falls or lands; the rotation is still tried.
            move = 0;
        }
        
        
        //horizontal movement
        if ((move != 0) && (!currentBlock.collisionIf(move, 0, 0, board, boardColumns, boardRows))) {
            currentBlock.move(move, 0);
        }

        //rotation
        if ((rotate != 0) && (!currentBlock.collisionIf(0, 0, rotate, board, boardColumns, boardRows))) {
            currentBlock.rotate(rotate);
        }
        
        // With the 1000 ms interval and 30 ms ticks the counter reaches 1020 after 34 ticks, so
        // the piece drops on the 35th.
        this.dropTimeCounter += this.sleepTime;
        this.prevKeyStates = keyStates;
    }
    
    private void breakFullRows() {
        int deleted = 0;
        // brokeAny removes one row per call, so the loop count is the number of rows cleared at
        // once.
        while(brokeAny()) {
            deleted++;
        }
        calculateScore(deleted);
    }
    
    // removes the lowest full row, shifting the rows above it down
    private boolean brokeAny() {
        int c, r, filled;
        
        // Scans from the bottom; a row is full when none of its cells is -1.
        for (r = boardRows - 1; r >= 0; r--) {
            filled = 0;
            for (c = 0; c < boardColumns; c++) {
                if(board[r * boardColumns + c] != -1)
                    filled++;
            }
            if (filled >= boardColumns) {
                // Copies every row from r upward down by one and empties row 0; returning straight
                // after lets the caller rescan from the bottom, since the row shifted into r may
                // itself be full.
                for (int dr = r; dr >= 0; dr--) {
                    for (int dc = 0; dc < boardColumns; dc++) {
                        if (dr > 0) {
                            board[dr * boardColumns + dc] = board[(dr - 1) * boardColumns + dc];
                        }
                        else {
                            board[dr * boardColumns + dc] = -1;
                        }
                    
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    private void render(Graphics g) {
        int c, r;
        
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, width, height);
        
        g.setColor(0x00, 0x00, 0x00);
        g.drawRect(this.boardX, this.boardY, this.boardWidth, this.boardHeight);
        
        // While paused the board is covered in black, so the pieces cannot be seen.
        if (gamePaused) {
            g.setColor(0x00, 0x00, 0x00);
            g.fillRect(this.boardX, this.boardY, this.boardWidth, this.boardHeight);
            g.setColor(0xFF, 0xFF, 0xFF);
            g.drawString("PAUSED", boardX + 10, boardY, Graphics.TOP | Graphics.LEFT);
        }
        else {
            for (c = 0; c < boardColumns; c++) {
                for (r = 0; r < boardRows; r++) {
                    // Locked cells are drawn in the packed colour that applyToBoard stored.
                    if (board[r * boardColumns + c] != -1)
                        Block.renderBlock(g,
                            boardX + c * blockWidth,
                            boardY + r * blockHeight,
                            blockWidth,
                            blockHeight,
                            board[r * boardColumns + c]
                        );
                }
            }
            
            currentBlock.render(g, boardX, boardY, blockWidth, blockHeight, board);
            
            
            g.setColor(0, 0, 0);
            // Side-column text lines are spaced fontHeight + 2 apart: the score label, the score,
            // the Next label, and then the preview at half cell size.
            g.drawString("Next:", boardX + boardWidth + 5, boardY + (this.fontHeight + 2) * 2, Graphics.TOP | Graphics.LEFT);
            nextBlock.render(g, boardX + boardWidth + 2, boardY + (this.fontHeight + 2) * 3, blockWidth / 2, blockHeight / 2, emptyBoard);
        }
        // The score is drawn whether or not the game is paused.
        g.setColor(0, 0, 0);
        g.drawString("Score:", boardX + boardWidth + 5, boardY, Graphics.TOP | Graphics.LEFT);
        g.drawString(score + "", boardX + boardWidth + 5, boardY + this.fontHeight + 2, Graphics.TOP | Graphics.LEFT);
    }
    
}
