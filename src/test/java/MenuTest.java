/*
 * Drives the splash and its menu through the commands each screen offers, and checks what the
 * phone shows next: the splash's painted centre, the settings lists and their confirmations, the
 * help and About text, and Exit ending the MIDlet with its game thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash and its menu: jobs 1 and 10 to 13. */
public class MenuTest
{
	private Rebounce midlet;

	@Before
	public void start() throws Exception
	{
		midlet = Phone.start();
	}

	@Test
	public void startShowsTheSplashImageWithItsMenu() throws Exception
	{
		SplashCanvas splash = (SplashCanvas) Phone.current(midlet);
		assertEquals("New game, High Scores, Settings, Instructions, About, Exit", Phone.labels(splash));

		Image screen = Image.createImage(splash.getWidth(), splash.getHeight());
		splash.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, splash.getWidth() / 2, splash.getHeight() / 2, 1, 1);
		// The centre shows the splash image; with splashImage cleared the same point paints black.
		assertEquals(0x1E285A, rgb[0] & 0xFFFFFF);

		Phone.set(splash, "splashImage", null);
		splash.paint(screen.getGraphics());
		screen.getRGB(rgb, 0, 1, splash.getWidth() / 2, splash.getHeight() / 2, 1, 1);
		assertEquals(0, rgb[0] & 0xFFFFFF);
	}

	@Test
	public void settingsAreChosenStoredAndShown() throws Exception
	{
		Phone.command(midlet, "Settings");
		SettingsList settings = (SettingsList) Phone.waitFor(midlet, SettingsList.class);
		// Rows 0 to 3 are time, AutoFire, sound and vibration; time starts at 30 seconds.
		assertEquals("Time 30 secs", settings.getString(0));

		// A time option's level is its index plus one: option 1 is 60 seconds, level 2, and option
		// 2 is Unlimited, level 3.
		choose(settings, 0, 1, "Time 60 secs");
		assertEquals(2, Settings.getLevel());
		choose(settings, 0, 2, "Time Unlimited");
		assertEquals(3, Settings.getLevel());
		choose(settings, 1, 1, "AutoFire off");
		assertFalse(Settings.isAutoFireEnabled());
		choose(settings, 2, 1, "Sound off");
		assertFalse(Settings.isSoundEnabled());
		choose(settings, 3, 1, "Vibration off");
		assertFalse(Settings.isVibrationEnabled());
		choose(settings, 3, 0, "Vibration on");
		assertTrue(Settings.isVibrationEnabled());

		// Back from an options list changes nothing.
		settings.setSelectedIndex(2, true);
		settings.commandAction(List.SELECT_COMMAND, settings);
		Phone.waitFor(midlet, OptionsList.class);
		Phone.command(midlet, "Back");
		Phone.waitFor(midlet, SettingsList.class);
		assertFalse(Settings.isSoundEnabled());

		Phone.command(midlet, "Back");
		Phone.waitFor(midlet, SplashCanvas.class);
		Phone.command(midlet, "Settings");
		SettingsList again = (SettingsList) Phone.waitFor(midlet, SettingsList.class);
		// A new list is built each time, its labels read back from the stored settings.
		assertNotSame(settings, again);
		assertEquals("Time Unlimited", again.getString(0));
		assertEquals("AutoFire off", again.getString(1));
		assertEquals("Sound off", again.getString(2));
		assertEquals("Vibration on", again.getString(3));
	}

	/** Opens a settings row, picks an option and waits out the confirmation. */
	private void choose(SettingsList settings, int row, int option, String shown) throws Exception
	{
		settings.setSelectedIndex(row, true);
		settings.commandAction(List.SELECT_COMMAND, settings);
		OptionsList options = (OptionsList) Phone.waitFor(midlet, OptionsList.class);
		options.setSelectedIndex(option, true);
		options.commandAction(List.SELECT_COMMAND, options);

		// Choosing shows an Alert with the new label for 1000 ms and has already relabelled the
		// row; waiting for the SettingsList lets the Alert time out.
		Alert confirmation = (Alert) Phone.current(midlet);
		assertEquals(shown, confirmation.getString());
		assertEquals(1000, confirmation.getTimeout());
		assertEquals(shown, settings.getString(row));
		Phone.waitFor(midlet, SettingsList.class);
	}

	@Test
	public void instructionsNameThisPhonesKeys() throws Exception
	{
		Phone.command(midlet, "Instructions");
		AboutScreen help = (AboutScreen) Phone.waitFor(midlet, AboutScreen.class);
		// A PlainCanvas is made only to ask this phone for its key names, which the help text
		// lists for UP, DOWN, LEFT, RIGHT and FIRE in that order.
		Canvas keys = new PlainCanvas("");
		assertTrue(((StringItem) help.get(0)).getText().indexOf("are: "
				+ keys.getKeyName(keys.getKeyCode(Canvas.UP)) + ", "
				+ keys.getKeyName(keys.getKeyCode(Canvas.DOWN)) + ", "
				+ keys.getKeyName(keys.getKeyCode(Canvas.LEFT)) + ", "
				+ keys.getKeyName(keys.getKeyCode(Canvas.RIGHT)) + ", and "
				+ keys.getKeyName(keys.getKeyCode(Canvas.FIRE)) + " respectively") > 0);
		Phone.command(midlet, "Back");
		Phone.waitFor(midlet, SplashCanvas.class);
	}

	@Test
	public void aboutShowsTheSuiteNameAndVersion() throws Exception
	{
		Phone.command(midlet, "About");
		AboutScreen about = (AboutScreen) Phone.waitFor(midlet, AboutScreen.class);
		assertEquals("About", about.getTitle());
		// Name and version come from the descriptor Phone loads with the suite.
		assertTrue(((StringItem) about.get(0)).getText().startsWith("Rebounce\nVersion 1.0.0\n"));
		Phone.command(midlet, "Back");
		Phone.waitFor(midlet, SplashCanvas.class);
	}

	@Test
	public void exitStopsTheGameAndEndsTheMidlet() throws Exception
	{
		Phone.command(midlet, "New game");
		BlockBreakerGame game = (BlockBreakerGame) Phone.get(midlet, "game");
		// The thread is taken while the game runs; Exit must then null gameThread, end the thread
		// within two seconds and stop being the current MIDlet.
		Thread loop = (Thread) Phone.get(game, "gameThread");
		midlet.showSplash();
		Phone.waitFor(midlet, SplashCanvas.class);

		Phone.command(midlet, "Exit");
		assertNull(Phone.get(game, "gameThread"));
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
