/*
 * Draws the game-over screen once, in the constructor, into the canvas buffer and flushes it. The
 * heading is the gameover.png resource when it loads and the text Game Over otherwise, followed
 * for a high score by two centred lines with congratulations and the rank.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameOverCanvas extends GameCanvas {
    private boolean isHighScore;
    private String name;
    private int rank;
    private FallingBlocksMIDlet midlet;
    private Image gameOverImage = null;
    private int canvasWidth, canvasHeight;
    private Font font;
    
    public GameOverCanvas(FallingBlocksMIDlet midlet, boolean isHighScore, String name, int rank) {
        super(true);

        this.isHighScore = isHighScore;
        this.name = name;
        this.rank = rank;
        this.midlet = midlet;
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        // A missing or unreadable image leaves gameOverImage null, which selects the text heading.
        try {
            this.gameOverImage = Image.createImage("/gameover.png");
        } catch (Exception e) {
            this.gameOverImage = null;
        }
        
        Graphics g = this.getGraphics();
        this.font = g.getFont();
        render(g);
        flushGraphics();
        
    }
    
    private void render(Graphics g) {
        g.setFont(this.font);
        int y, x;
        
        if (this.gameOverImage != null) {
            // The heading sits centred a third of the way down; each following line starts one
            // line height plus 5 pixels lower.
            y = (this.canvasHeight - this.gameOverImage.getHeight()) / 3;
            x = (this.canvasWidth - this.gameOverImage.getWidth()) / 2;
            g.drawImage(this.gameOverImage, x, y, Graphics.LEFT | Graphics.TOP);
            y += this.gameOverImage.getHeight() + 5;
        }
        else {
            y = (this.canvasHeight - this.font.getHeight()) / 3;
            x = (this.canvasWidth - this.font.stringWidth("Game Over")) / 2;
            g.drawString("Game Over", x, y, Graphics.LEFT | Graphics.TOP);
            y += this.font.getHeight() + 5;
        }
        
        String congrats;
        String rankStr;
        if (this.isHighScore == true) {
            congrats = "Congratulation!";
            rankStr = "You ranked " + this.rank;
        }
        else {
            // Empty strings keep the layout unchanged without drawing any visible text.
            congrats = "";
            rankStr = "";
        }
        
        x = (this.canvasWidth - this.font.stringWidth(congrats)) / 2 ;
        g.drawString(congrats, x, y, Graphics.LEFT | Graphics.TOP);
        x = (this.canvasWidth - this.font.stringWidth(rankStr)) / 2 ;
        y += this.font.getHeight() + 5;
        g.drawString(rankStr, x, y, Graphics.LEFT | Graphics.TOP);
        
    }
}
