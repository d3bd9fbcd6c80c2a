import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's headless phone, with the suite's descriptor,
 * and reaches into the running screens.
 */
final class Phone
{
	private static boolean started = false;

	private Phone()
	{
	}

	/** A fresh Rebounce showing its splash, with empty record stores. */
	static Rebounce start() throws Exception
	{
		if (started)
		{
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; (stores != null) && (i < stores.length); i++)
				RecordStore.deleteRecordStore(stores[i]);
		}
		return restart();
	}

	/** Starts Rebounce again on the same phone, so its record stores are kept. */
	static Rebounce restart() throws Exception
	{
		if (!started)
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--propertiesjad", "Rebounce.jad", "Rebounce" });
		else
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started = true;
		Rebounce midlet = (Rebounce) MIDletBridge.getCurrentMIDlet();
		waitFor(midlet, SplashCanvas.class);
		return midlet;
	}

	static Displayable current(Rebounce midlet)
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits up to five seconds for the phone to show a screen of the given class. */
	static Displayable waitFor(Rebounce midlet, Class type) throws InterruptedException
	{
		for (int i = 0; i < 250 && !type.isInstance(current(midlet)); i++)
			Thread.sleep(20);
		if (!type.isInstance(current(midlet)))
			throw new AssertionError("showing " + current(midlet) + ", not a " + type.getName());
		return current(midlet);
	}

	/** Gives the current screen's own listener the command it offers with this label. */
	static void command(Rebounce midlet, String label) throws Exception
	{
		Displayable screen = current(midlet);
		Vector commands = (Vector) call(screen, "getCommands");
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label))
			{
				((CommandListener) call(screen, "getCommandListener")).commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError(screen + " offers no " + label);
	}

	static String labels(Displayable screen) throws Exception
	{
		Vector commands = (Vector) call(screen, "getCommands");
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < commands.size(); i++)
			labels.append(i == 0 ? "" : ", ").append(((Command) commands.elementAt(i)).getLabel());
		return labels.toString();
	}

	/** New game from the splash: the game, its thread stopped so tests step it with tick. */
	static BlockBreakerGame newGame(Rebounce midlet) throws Exception
	{
		command(midlet, "New game");
		BlockBreakerGame game = (BlockBreakerGame) get(midlet, "game");
		waitFor(midlet, game.getCanvas().getClass());
		Thread loop = (Thread) get(game, "gameThread");
		game.stopGame();
		loop.join(5000);
		game.resume();
		return game;
	}

	/** Runs the game loop's update and paint, as its thread does for one frame. */
	static void tick(BlockBreakerGame game, int frames) throws Exception
	{
		Image screen = Image.createImage(game.getCanvas().getWidth(), game.getCanvas().getHeight());
		for (int i = 0; i < frames; i++)
		{
			call(game, "updateGame");
			game.paint(screen.getGraphics());
		}
	}

	/** The colour of one pixel of the next frame the game paints. */
	static int pixel(BlockBreakerGame game, int x, int y)
	{
		Image screen = Image.createImage(game.getCanvas().getWidth(), game.getCanvas().getHeight());
		game.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static int count(BlockBreakerGame game, String list)
	{
		ItemList items = (ItemList) get(game, list);
		int count = 0;
		for (ListItem item = items.first(); item != null; item = items.next(item))
			count++;
		return count;
	}

	static Object get(Object target, String name)
	{
		try
		{
			return field(target, name).get(target);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) throws Exception
	{
		field(target, name).set(target, value);
	}

	static Object call(Object target, String name) throws Exception
	{
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Method method = c.getDeclaredMethod(name);
				method.setAccessible(true);
				return method.invoke(target);
			}
			catch (NoSuchMethodException e)
			{
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object target, String name)
	{
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new AssertionError("no field " + name);
	}
}
