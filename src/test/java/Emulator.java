import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs FallingBlocksMIDlet in MicroEmulator, headless and in this JVM, with a new
 * memory record store each start, and reaches its screens, keys, commands and fields.
 */
class Emulator {

	interface Condition {
		boolean holds() throws Exception;
	}

	static FallingBlocksMIDlet start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FallingBlocksMIDlet"});
		return (FallingBlocksMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static FallingBlocksMIDlet startToMenu() throws Exception {
		FallingBlocksMIDlet midlet = start();
		waitFor(midlet, MenuCanvas.class);
		return midlet;
	}

	static Displayable current(FallingBlocksMIDlet midlet) {
		return Display.getDisplay(midlet).getCurrent();
	}

	static Displayable waitFor(final FallingBlocksMIDlet midlet, final Class screen) throws Exception {
		waitUntil("screen " + screen.getName(), new Condition() {
			public boolean holds() {
				return screen.isInstance(current(midlet));
			}
		});
		return current(midlet);
	}

	static void waitUntil(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 6000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Presses and releases a game key on the current canvas, then leaves its loop time to read it. */
	static void press(FallingBlocksMIDlet midlet, int gameAction) throws Exception {
		key(midlet, gameAction, true);
		key(midlet, gameAction, false);
		Thread.sleep(250);
	}

	static void key(FallingBlocksMIDlet midlet, int gameAction, boolean down) {
		int code = ((Canvas) current(midlet)).getKeyCode(gameAction);
		DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		if (down)
			access.keyPressed(code);
		else
			access.keyReleased(code);
	}

	/** Gives the current screen one of the MIDlet's commands, named by its field. */
	static void command(FallingBlocksMIDlet midlet, String name) throws Exception {
		midlet.commandAction((Command) get(midlet, name), current(midlet));
	}

	static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	static Object call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	private static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
