/*
 * Drives the whole MIDlet through Emulator, with a new instance and a new memory record store for
 * each test. Keys are sent as game actions through the emulator's display access. Commands are
 * given by passing the MIDlet's own Command fields to commandAction. Private fields such as
 * currentBlock, board, runner and score are read or replaced by reflection. Waits poll for up to
 * six seconds, and fixed sleeps give the canvas loops time to react.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * One test a job, each through a new FallingBlocksMIDlet in the emulator.
 */
public class FallingBlocksMIDletTest {

    @Test
    public void startShowsSplashThenMenuAfterThreeSeconds() throws Exception {
        long started = System.currentTimeMillis();
        FallingBlocksMIDlet midlet = Emulator.start();
        Emulator.waitFor(midlet, SplashScreenCanvas.class);
        Emulator.waitFor(midlet, MenuCanvas.class);
        // The menu may not appear earlier than 3000 ms after start.
        assertTrue(System.currentTimeMillis() - started >= 3000);
    }

    @Test
    public void menuMovesWrapsAndOpensScoresAndGame() throws Exception {
        FallingBlocksMIDlet midlet = Emulator.startToMenu();
        MenuCanvas menu = (MenuCanvas) Emulator.current(midlet);
        Thread loop = (Thread) Emulator.get(menu, "runner");
        menu.stop();
        // The join waits up to a second for the old loop thread to end, so no key press is taken
        // by it.
        loop.join(1000);
        menu.start(); // the keys below reach the new loop
        int[] keys = {Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN};
        // UP from the first entry wraps to the third, and DOWN from the third wraps to the first.
        int[] selected = {2, 0, 1, 2, 0};
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(midlet, keys[i]);
            assertEquals(selected[i], Emulator.get(menu, "selectedMenu"));
        }
        // One DOWN from the first entry selects the scores entry.
        Emulator.press(midlet, Canvas.DOWN);
        Emulator.press(midlet, Canvas.FIRE);
        Emulator.waitFor(midlet, ScoresCanvas.class);
        Emulator.command(midlet, "goToMenuCommand");
        Emulator.waitFor(midlet, MenuCanvas.class);
        // From the menu shown after the scores, one UP press selects the game entry.
        Emulator.press(midlet, Canvas.UP);
        Emulator.press(midlet, Canvas.FIRE);
        Emulator.waitFor(midlet, FallingBlocksCanvas.class);
    }

    @Test
    public void playFallsMovesTurnsLandsAndClearsAFullRow() throws Exception {
        FallingBlocksMIDlet midlet = Emulator.startToMenu();
        final FallingBlocksCanvas game = startGame(midlet);
        // Pausing keeps the loop from moving the piece while the test replaces it and the bottom
        // row. The sleep lets the loop see the pause.
        game.pauseResume();
        Thread.sleep(100);
        final Block piece = new Block(0); // four in a row, lying flat
        piece.horizontalCenter(10);
        Emulator.set(game, "currentBlock", piece);
        int[] board = (int[]) Emulator.get(game, "board");
        for (int c = 0; c < 10; c++)
            board[19 * 10 + c] = (c >= 2 && c <= 5) ? -1 : 0xFF0000;
        game.pauseResume();

        Emulator.waitUntil("a fall", new Emulator.Condition() {
            public boolean holds() {
                return piece.getY() >= 1;
            }
        });
        // After the first fall a very long interval stops further falls, so only keys move the
        // piece.
        game.setDropInterval(1000000);
        Emulator.press(midlet, Canvas.LEFT);
        // horizontalCenter(10) put the four-wide line at x 3, and one LEFT moves it to 2.
        assertEquals(2, piece.getX());
        Emulator.press(midlet, Canvas.FIRE);
        assertEquals(4, piece.getRows());
        Emulator.press(midlet, Canvas.UP);
        assertEquals(4, piece.getCols());

        // Holding DOWN drops the piece into the gap. The score reaches 1, the value for one row at
        // level 1.
        Emulator.key(midlet, Canvas.DOWN, true);
        Emulator.waitUntil("the row to clear", new Emulator.Condition() {
            public boolean holds() {
                return game.getScore() == 1;
            }
        });
        Emulator.key(midlet, Canvas.DOWN, false);
        for (int c = 0; c < 10; c++)
            assertEquals(-1, board[19 * 10 + c]);
        assertNotSame(piece, Emulator.get(game, "currentBlock"));
    }

    @Test
    public void pauseAndResumeSwapAndHoldThePiece() throws Exception {
        FallingBlocksMIDlet midlet = Emulator.startToMenu();
        final FallingBlocksCanvas game = startGame(midlet);
        HiScoresRecordMgr scores = midlet.getHiScoresRecordMgr();
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        // Pausing and restarting the app must keep the same game screen and the same score
        // manager.
        phone.pauseApp();
        phone.startApp();
        assertSame(game, Emulator.current(midlet));
        assertSame(scores, midlet.getHiScoresRecordMgr());

        final Object first = Emulator.get(game, "currentBlock");
        Thread loop = (Thread) Emulator.get(game, "runner");
        game.stop();
        loop.join(1000);
        game.start(); // a new loop with a new piece, which falls after Resume below
        Emulator.waitUntil("the game to start again", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.get(game, "currentBlock") != first;
            }
        });
        // Pausing swaps Pause for Resume. Labels are compared sorted, so the order they were added
        // does not matter.
        Emulator.command(midlet, "pauseCommand");
        assertEquals("[Exit Game, Resume]", labels(game));
        final Block piece = (Block) Emulator.get(game, "currentBlock");
        final int y = piece.getY();
        // Over 1500 ms, far more than one drop interval, the paused piece must not fall.
        Thread.sleep(1500);
        assertEquals(y, piece.getY());
        Emulator.command(midlet, "resumeCommand");
        assertEquals("[Exit Game, Pause]", labels(game));
        Emulator.waitUntil("a fall", new Emulator.Condition() {
            public boolean holds() {
                return piece.getY() > y;
            }
        });
    }

    @Test
    public void gameEndAsksNameOnlyForATopTenScore() throws Exception {
        FallingBlocksMIDlet midlet = Emulator.startToMenu();
        FallingBlocksCanvas game = startGame(midlet);
        int[] board = (int[]) Emulator.get(game, "board");
        for (int c = 0; c < 10; c++)
            board[1 * 10 + c] = 0xFF0000; // the new piece can't leave row 0
        GameOverCanvas over = (GameOverCanvas) Emulator.waitFor(midlet, GameOverCanvas.class);
        assertEquals(Boolean.FALSE, Emulator.get(over, "isHighScore"));

        Emulator.command(midlet, "goToMenuCommand");
        game = startGame(midlet);
        Emulator.set(game, "score", Integer.valueOf(7));
        // A score of 7 ranks first in an empty list, so ending the game opens the name TextBox.
        Emulator.command(midlet, "exitGameCommand");
        TextBox name = (TextBox) Emulator.waitFor(midlet, TextBox.class);
        name.setString("Ann");
        Emulator.command(midlet, "saveNameCommand");
        over = (GameOverCanvas) Emulator.waitFor(midlet, GameOverCanvas.class);
        // After the save, the game-over screen shows rank 1, and the manager holds the typed name
        // and 7 at that rank.
        assertEquals(Boolean.TRUE, Emulator.get(over, "isHighScore"));
        assertEquals(Integer.valueOf(1), Emulator.get(over, "rank"));
        assertEquals("Ann", midlet.getHiScoresRecordMgr().getName(1));
        assertEquals(7, midlet.getHiScoresRecordMgr().getScore(1));
    }

    @Test
    public void savedScoresReadBackInRankOrderAndListed() throws Exception {
        FallingBlocksMIDlet midlet = Emulator.startToMenu();
        HiScoresRecordMgr scores = midlet.getHiScoresRecordMgr();
        String[] names = {"Ann", "Bob", "Cy"};
        int[] points = {30, 50, 40};
        for (int i = 0; i < names.length; i++) {
            scores.addNewScore(names[i], points[i]);
            // Scores are saved after each add, in the order 30, 50, 40.
            scores.saveRecords();
        }
        // A new manager on the store named Scores reads them back sorted 50, 40, 30. The empty
        // fourth slot reads as an empty name and -1.
        HiScoresRecordMgr reread = new HiScoresRecordMgr("Scores", 10);
        String[] ranked = {"Bob", "Cy", "Ann", ""};
        int[] rankedPoints = {50, 40, 30, -1};
        for (int i = 0; i < ranked.length; i++) {
            assertEquals(ranked[i], reread.getName(i + 1));
            assertEquals(rankedPoints[i], reread.getScore(i + 1));
        }

        midlet.showScoresCanvas();
        ScoresCanvas list = (ScoresCanvas) Emulator.waitFor(midlet, ScoresCanvas.class);
        // The list shows only the three filled slots, each as rank, name, the word scored and the
        // points, ending in a newline.
        assertEquals(3, list.size());
        assertEquals("1. Bob scored: 50\n", ((StringItem) list.get(0)).getText());
        assertEquals("3. Ann scored: 30\n", ((StringItem) list.get(2)).getText());
    }

    @Test
    public void exitEndsTheMidletAndClosesTheRecordStore() throws Exception {
        FallingBlocksMIDlet midlet = Emulator.startToMenu();
        RecordStore store = (RecordStore) Emulator.get(midlet.getHiScoresRecordMgr(), "rs");
        Thread menuLoop = (Thread) Emulator.get(Emulator.current(midlet), "runner");
        // Exit replaces the current MIDlet, ends the menu loop within a second and closes the
        // store.
        Emulator.command(midlet, "exitCommand");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        menuLoop.join(1000);
        assertFalse(menuLoop.isAlive());
        try {
            store.getNumRecords();
            fail("the record store is still open");
        } catch (RecordStoreNotOpenException expected) {
        }
    }

    private static FallingBlocksCanvas startGame(final FallingBlocksMIDlet midlet) throws Exception {
        // gameCanvas is set to null once a game is dropped, so waiting for that keeps a new game
        // from mixing with the last one.
        Emulator.waitUntil("the last game to be dropped", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.get(midlet, "gameCanvas") == null;
            }
        });
        midlet.showGameCanvas();
        final FallingBlocksCanvas game = (FallingBlocksCanvas) Emulator.waitFor(midlet, FallingBlocksCanvas.class);
        // currentBlock stays null until the game loop makes the first piece, and the tests need
        // that piece.
        Emulator.waitUntil("the first piece", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.get(game, "currentBlock") != null;
            }
        });
        return game;
    }

    private static String labels(Displayable screen) throws Exception {
        // getCommands is not public on Displayable, so it is called by reflection. It returns the
        // commands added to the screen.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        String[] labels = new String[commands.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = ((Command) commands.elementAt(i)).getLabel();
        Arrays.sort(labels);
        return Arrays.toString(labels);
    }
}
