import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
* MenuCanvas provides the main menu for FallingBlocksMIDlet.
*
* It provides a selection of what mode to go into for the game or to not play at all.
*/
public class MenuCanvas extends GameCanvas implements Runnable {

	private FallingBlocksMIDlet midlet;

	private boolean running = true;
	private static final String[] MENU = {"Play", "Scores", "Exit"};
	private int selectedMenu = 0;
	private Thread runner;
	private Font font;
	private int canvasHeight, canvasWidth;
	private static final int COORD_X = 0;
	private static final int COORD_Y = 1;
	private int[][] coords = new int[MENU.length][2];
	
	private Image gameBanner = null;
	
	int prevKeyStates = 0;
	private boolean bannerDrawn = false;	

	public MenuCanvas(FallingBlocksMIDlet m) {
		super(true);
		this.midlet = m;
		
		try {
			gameBanner = Image.createImage("/fallingblocks.png");
		} catch (Exception e) {
			gameBanner = null;
		}
	}
	
	public void start() {
		if (runner == null) {
			running = true;
			runner = new Thread(this);
			runner.start();
		}
	}

	public void stop() {
		running = false;
		if (runner != null) {
			runner = null;
		}
	}

	public void run() {
		Graphics g = getGraphics();
		font = g.getFont();
		
		canvasHeight = getHeight();
		canvasWidth = getWidth();
		
		int gap = 5; //gap between each two items
		// MENU.length/2 is integer division, so 3 items give 1. For example, height 200, font
		// height 15 and gap 5 give a top item at 100-20=80 and items at 80, 100 and 120.
		int startYPoint = canvasHeight / 2 - 
			(font.getHeight() + gap) * (MENU.length / 2); //top item's Y coordinate
		
		for (int i = 0; i < MENU.length; i++) {
			// calculate x and y coordinates for this menu item
			coords[i][COORD_X] = (canvasWidth - font.stringWidth(MENU[i])) / 2;
			coords[i][COORD_Y] = startYPoint + i * (font.getHeight() + gap);
		}

		render(g);
		flushGraphics();
		
		// continue to check the input unless we exit
		while (running) {
			tick(g);
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				// An interrupt ends the input loop.
				running = false;
			}
		}
	}

	public void tick(Graphics g) {
		int testStates = getKeyStates();

		// Acts only when the key state changes, so a held key triggers one move or selection.
		if (prevKeyStates != testStates) {
			if ((testStates & GameCanvas.FIRE_PRESSED) != 0) {
				switch (selectedMenu) {
					case 0:
						midlet.showGameCanvas();
						break;
					case 1:
						midlet.showScoresCanvas();
						break;
					case 2:
						midlet.exitApp();
						break;
				}
			} else if ((testStates & GameCanvas.UP_PRESSED) != 0) {
				selectedMenu--;
				// wrap to last in list
				if (selectedMenu < 0) {
					selectedMenu = MENU.length-1;
				}
			} else if ((testStates & GameCanvas.DOWN_PRESSED) != 0) {
				selectedMenu++;
				// handle wrap to first in list
				if (selectedMenu >= MENU.length) {
					selectedMenu = 0;
				}
			}

			prevKeyStates = 0; // don't keep getting false keypresses
			render(g);
			flushGraphics();
		}
		
		prevKeyStates = testStates;
	}
	
	private void render(Graphics g) {
		int x1 = 0;
		int y1 = 0;
		
		// draw the banner above the menu, if there is one
		if (gameBanner != null) {
			// The offscreen buffer is not cleared between renders, so the banner is drawn once and
			// stays.
			if (bannerDrawn == false) {
				// draw it once (offset)
				x1 = (canvasWidth-gameBanner.getWidth()) / 2;
				// The bottom of the banner sits 10 pixels above the top menu item.
				y1 = coords[0][COORD_Y] - gameBanner.getHeight() - 10 /* offset from menu */;
				g.drawImage(gameBanner, x1, y1, Graphics.LEFT | Graphics.TOP);
				bannerDrawn = true;
			}
		}

		for (int i = 0; i < MENU.length; i++) {
			if (selectedMenu == i) {
				g.setColor(0x00, 0x00, 0x00);
			} else {
				// The white triangle paints over the marker drawn while this item was selected.
				g.setColor(0xff, 0xff, 0xff);
			}
			
			// The marker sits 5 to 15 pixels left of the text, spans the font height, and points
			// right at mid-height.
			g.fillTriangle( 
					coords[i][COORD_X]-15, 
					coords[i][COORD_Y], 
					coords[i][COORD_X]-5, 
					coords[i][COORD_Y]+font.getHeight()/2, 
					coords[i][COORD_X]-15, 
					coords[i][COORD_Y]+font.getHeight() 
				);

			g.setColor(0x00, 0x00, 0x00);
			g.drawString(MENU[i], coords[i][COORD_X], coords[i][COORD_Y], Graphics.TOP | Graphics.LEFT);
		}
	}	
}
