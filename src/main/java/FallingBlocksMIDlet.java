/*
 * Drives the application: startApp creates the high-score store and shows the splash screen, and
 * commandAction moves between the menu, game, name-entry, game-over and scores screens. Most
 * screens are built on first use and kept; the game canvas is dropped after each game so Play
 * starts a new one, and the game-over canvas is dropped on leaving it so the next result is shown.
 * A game ends through gameOver, which ranks the score and either asks for a name or goes straight
 * to the game-over screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FallingBlocksMIDlet extends MIDlet implements CommandListener {

    /**
     * Command objects are shared across screens and matched with equals in commandAction.
     */
    private static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private static final Command exitGameCommand = new Command("Exit Game", Command.EXIT, 1);
    private static final Command pauseCommand = new Command("Pause", Command.SCREEN, 0);
    private static final Command resumeCommand = new Command("Resume", Command.SCREEN, 0);
    private static final Command saveNameCommand = new Command("OK", Command.OK, 0);
    private static final Command goToMenuCommand = new Command("Menu", Command.SCREEN, 0);
    private static final Command goToScoresCommand = new Command("Scores", Command.SCREEN, 1);
    private static final Command playCommand = new Command("Play", Command.SCREEN, 0);
    
    /**
     * Number of ranks kept; a rank from 1 to this value counts as a high score.
     */
    public static final int SCORE_COUNT = 10;
    
    private Display display;
    
    private FallingBlocksCanvas gameCanvas;
    private SplashScreenCanvas splashScreenCanvas;
    private MenuCanvas menuCanvas;
    private GameOverCanvas gameOverCanvas;
    private ScoresCanvas scoresCanvas;
    
    private HiScoresRecordMgr hiScores = null;
    private TextBox askNameBox ;
    private int rank = 0;
    
    public HiScoresRecordMgr getHiScoresRecordMgr() {
        return hiScores;
    }
    
    protected void startApp() {
        // A resume after pauseApp() keeps the score manager and the screen shown.
        if (hiScores != null)
            return;
        hiScores = new HiScoresRecordMgr("Scores", SCORE_COUNT);
        this.display = Display.getDisplay(this);
        showSplashScreenCanvas();   
                
    }
    
    public void showSplashScreenCanvas() {
        if (splashScreenCanvas == null) {
            splashScreenCanvas = new SplashScreenCanvas(this);
        }
        display.setCurrent(splashScreenCanvas);
        splashScreenCanvas.start();
    }
    
    public void showGameCanvas() {
        if (gameCanvas == null) {
            // Created with a 1000 ms drop interval; its commands are attached once per canvas.
            gameCanvas = new FallingBlocksCanvas(this, 1000);
            gameCanvas.addCommand(pauseCommand);
            gameCanvas.addCommand(exitGameCommand);
            gameCanvas.setCommandListener(this);
        }
        display.setCurrent(gameCanvas);
        gameCanvas.start();
    }
    
    // game over => check the score
    public void gameOver() {
        
        // The canvas is stopped but kept, because after name entry saveScore still reads the score
        // from it; showGameOverCanvas releases it.
        gameCanvas.stop();
        int score = gameCanvas.getScore();
        
        int rank = hiScores.getRank(score);
        
        if ((rank >= 1) && (rank <= SCORE_COUNT))
            askName();
        else
            showGameOverCanvas("", score, 0);
    }
    
    private void askName() {
        if (askNameBox == null) {
            // Names are limited to 10 characters, and the box is reused, so it still holds the
            // text entered last time.
            askNameBox = new TextBox("Enter your name", null, 10, TextField.ANY);
            askNameBox.addCommand(saveNameCommand);
            askNameBox.setCommandListener(this);
        }
        
        display.setCurrent(askNameBox);
    }
    
    private void saveScore(String name, int score) {
        // The store returns the rank the score took, which the game-over screen shows; saveRecords
        // persists the list.
        int rank = hiScores.addNewScore(name, score);
        hiScores.saveRecords();
        showGameOverCanvas(name, score, rank);
    }
    
    public void showMenuCanvas() {
        if (menuCanvas == null) {
            menuCanvas = new MenuCanvas(this);
            menuCanvas.addCommand(playCommand);
            menuCanvas.addCommand(exitCommand);
            menuCanvas.setCommandListener(this);
            
        }
        display.setCurrent(menuCanvas);
        menuCanvas.start();
    }
    
    public void showGameOverCanvas(String name, int score, int rank) {
        // The result is fixed when the canvas is built, which is why the menu and scores commands
        // reset gameOverCanvas to null.
        if (gameOverCanvas == null) {
            boolean isHighScore;
            if ((rank >= 1) && (rank <= SCORE_COUNT)) {
                isHighScore = true;
            }
            else
                isHighScore = false;
            
            gameOverCanvas = new GameOverCanvas(this, isHighScore, name, rank);
            gameOverCanvas.addCommand(goToScoresCommand);
            gameOverCanvas.addCommand(goToMenuCommand);
            gameOverCanvas.setCommandListener(this);
        }
        display.setCurrent(gameOverCanvas);
        // Releasing the game canvas makes the next Play create a new one with an empty board and a
        // score of 0.
        gameCanvas.stop();
        gameCanvas = null;
    }
    
    public void showScoresCanvas() {
        if (scoresCanvas == null) {
            scoresCanvas = new ScoresCanvas(this);
            scoresCanvas.addCommand(goToMenuCommand);
            scoresCanvas.setCommandListener(this);
        }
        scoresCanvas.load();
        display.setCurrent(scoresCanvas);
    }

    protected void pauseApp() {
    }

    /**
     * Stops each canvas thread that exists before releasing the score store and telling the
     * platform the MIDlet is gone.
     */
    protected void destroyApp(boolean unconditional) {
        if (gameCanvas != null)
            gameCanvas.stop();
        if (menuCanvas != null)
            menuCanvas.stop();
        if (splashScreenCanvas != null)
            splashScreenCanvas.stop();
        
        hiScores.destroy();
        
        notifyDestroyed();
    }
    
    public void exitApp() {
        destroyApp(true);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.equals(exitCommand)) {
            destroyApp(true);
        }
        else if (c.equals(pauseCommand)) {
            // Pause and Resume replace each other on the canvas menu, so only the one that applies
            // is offered.
            gameCanvas.removeCommand(pauseCommand);
            gameCanvas.addCommand(resumeCommand);
            gameCanvas.pauseResume();
        }
        else if (c.equals(resumeCommand)) {
            gameCanvas.removeCommand(resumeCommand);
            gameCanvas.addCommand(pauseCommand);
            gameCanvas.pauseResume();
        }
        else if (c.equals(exitGameCommand)) {
            // Leaving mid-game takes the same path as losing, so the score can still rank.
            gameOver();
        }
        else if (c.equals(saveNameCommand)) {
            // gameCanvas is still set here because gameOver keeps it.
            saveScore(askNameBox.getString(), gameCanvas.getScore());
        }
        else if (c.equals(goToMenuCommand)) {
            gameOverCanvas = null;
            showMenuCanvas();
        }
        else if (c.equals(playCommand)) {
            showGameCanvas();
        }
        else if (c.equals(goToScoresCommand)) {
            gameOverCanvas = null;
            showScoresCanvas();
        }
    }

}
