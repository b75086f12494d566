import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * SplashScreenCanvas provides the ability to show a splash screen when the game starts pre-menu
 */
public class SplashScreenCanvas extends GameCanvas implements Runnable {
	private FallingBlocksMIDlet midlet;

	private Thread runner;
	
	private Image omenRavenImage = null;
	
	private Font font;
	private int canvasWidth, canvasHeight;
	
	/**
	 * construct the splash screen 
	 * @param midlet the midlet running this instance
	 */
	public SplashScreenCanvas(FallingBlocksMIDlet midlet) {
		super(true);
		this.midlet = midlet;
		
		try {
			omenRavenImage = Image.createImage("/omenraven.png");
		} catch (Exception e) {
			omenRavenImage = null;
		}
	}
	
	public void start() {
		if (runner == null) {
			runner = new Thread(this);
			runner.start();
		}
	}

	public void stop() {
		if (runner != null) {
			runner = null;
		}
	}

	public void run() {
		Graphics g = getGraphics();
		
		font = g.getFont();
		canvasWidth  = getWidth();
		canvasHeight = getHeight();

		render(g);
		flushGraphics();
		
		//
		// show for 3 seconds, then move on to the main menu
		//
		try {
			// The splash is held for 3 seconds. An interrupt only shortens the wait, and the menu
			// is still shown.
			Thread.sleep(3000);
		} catch (InterruptedException ex) {
			// nothing to do here
		}
		
		midlet.showMenuCanvas();
	}

	private void render(Graphics g) {
		int x1 = 0, y1 = 0, y2 = 0;
		
		//
		// setup the graphics context for text display with no image
		//
		g.setFont(font);
		
		if (omenRavenImage != null) {
			// draw the image
			x1 = (canvasWidth-omenRavenImage.getWidth()) / 2;
			// Dividing by 3 puts a third of the free vertical space above the image, so it sits
			// above centre.
			y1 = (canvasHeight-omenRavenImage.getHeight()) / 3;
			g.drawImage(omenRavenImage, x1, y1, Graphics.LEFT | Graphics.TOP);

			y2 = y1 + (omenRavenImage.getHeight() + 5);
		} else {
			// draw the text
			String text = "Game Over";
			// This text is drawn only when the image failed to load.
			x1 = (canvasWidth-font.stringWidth(text)) / 2;
			y1 = (canvasHeight-font.getHeight()) / 3;
			g.drawString(text, x1, y1, Graphics.LEFT | Graphics.TOP);

			y2 = y1 + (font.getHeight() + 5);
		}

		//
		// always draw this text
		//
		String text = "presents";
		x1 = (canvasWidth-font.stringWidth(text)) / 2;
		// "presents" goes 5 pixels below whichever item was drawn, using y2 set in either branch.
		g.drawString(text, x1, y2, Graphics.LEFT | Graphics.TOP);
	}	
}
