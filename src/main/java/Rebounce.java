/*
 * Drives the application's screens. It builds the localized strings, a sound device and the splash
 * canvas up front, then switches the display between the splash, game, settings, scores and info
 * screens when those screens call back. A new game replaces any earlier one and turns on Continue
 * in the splash menu, and settings are copied into the game when Continue is used. The settings
 * and score screens are cached and dropped when left, so they are rebuilt with fresh values the
 * next time they open.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Rebounce extends MIDlet
{
	private final Strings strings;
	private final SplashCanvas splashScreen;
	private final SoundBase device;

	private BlockBreakerGame game = null;
	private SettingsList settingsList = null;
	private ScoreForm scoreScreen = null;
	private HighScoreEditor scoreEditor = null;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	
	public Rebounce()
	{
		// Locale and encoding come from the platform's system properties.
		strings = new Strings(System.getProperty("microedition.locale"),System.getProperty("microedition.encoding"));
		device = createDevice();
		
		// The device's sound and vibration states are read once here and passed to the settings
		// list when it is built.
		soundEnabled = device.isSoundOn();
		vibrationEnabled = device.isVibraOn();
		
		splashScreen = new SplashCanvas(this,strings,device);
	}

	public void startApp()
	{
		// Before the first startApp nothing is current, so the splash is shown. On later calls
		// after a pause the same screen is shown again, and if it is the game canvas the game
		// resumes.
		Displayable current = Display.getDisplay(this).getCurrent();
		if (current == null)
			Display.getDisplay(this).setCurrent(splashScreen);
		else
		{
			Display.getDisplay(this).setCurrent(current);
			if ((game != null) && (current == game.getCanvas()))
				game.resume();
		}
	}

	public void pauseApp()
	{
		if (game != null)
			game.pause();
	}

	/**
	 * The game is stopped whether or not destruction is unconditional.
	 */
	public void destroyApp(boolean unconditional)
	{
		if (game != null)
			game.stopGame();
	}
	
	/**
	 * When gameOver is true, Continue is removed from the splash menu. A score above the lowest
	 * stored one opens the name editor. Any failure while reading high scores falls back to the
	 * splash.
	 */
	void leaveGame(boolean gameOver,int score)
	{
		if (gameOver)
		{
			splashScreen.hideMenu();

			Display display = Display.getDisplay(this);
			try
			{
				if (score > HighScores.getLowestScore())
				{
					// The editor is built only when none is kept; showNewScores drops it so the
					// next one is built again.
					if (scoreEditor == null)
						scoreEditor = new HighScoreEditor(this,strings,score);
					display.setCurrent(scoreEditor);
				}
				else
					display.setCurrent(splashScreen);
			}
			catch (Exception e)
			{
				display.setCurrent(splashScreen);
			}
		}
		else
		{
			splashScreen.noop();
			Display.getDisplay(this).setCurrent(splashScreen);
		}
	}
	
	/**
	 * Reached only through Continue, which showMenu adds in restartGame, so game is already
	 * set. Settings are copied into the game before its canvas is shown.
	 */
	void startGame()
	{
		game.autoFireEnabled = Settings.isAutoFireEnabled();
		game.soundEnabled = Settings.isSoundEnabled();
		game.vibrationEnabled = Settings.isVibrationEnabled();
		game.difficulty = Settings.getLevel();
		Display.getDisplay(this).setCurrent(game.getCanvas());
	}

	void restartGame()
	{
		// The new canvas is created before the old game is disposed. The old reference is cleared
		// and a collection is requested so its memory can be reclaimed before the new game is
		// allocated.
		Canvas gameDisplayable = createCanvas();
		
		if (game != null)
			game.dispose();

		game = null;
		
		System.gc();

		game = new BlockBreakerGame(this,strings,device,gameDisplayable);
		((Handler)gameDisplayable).accept(game);
		game.startGame();
		Display.getDisplay(this).setCurrent(gameDisplayable);
		// Adding Continue to the splash menu here is what makes startGame reachable.
		splashScreen.showMenu();
	}

	void showSettings()
	{
		// Built once and reused until showScreenAfterGame drops it when settings are left.
		if (settingsList == null)
			settingsList = new SettingsList(this,strings,splashScreen,soundEnabled,vibrationEnabled);
		Display.getDisplay(this).setCurrent(settingsList);		
	}

	void showScores()
	{
		if (scoreScreen == null)
			scoreScreen = new ScoreForm(this,strings,splashScreen);
		Display.getDisplay(this).setCurrent(scoreScreen);
	}

	void showInstructions()
	{
		String title = strings.getString(Strings.INSTRUCTIONS);
		String quit = strings.getString(Strings.BACK);
		String helpText = strings.getString(Strings.HELP_TEXT);
		// A new help form is built on every call.
		AboutScreen helpScreen = new AboutScreen(this,title,helpText,quit);
		Display.getDisplay(this).setCurrent(helpScreen);		
	}

	void showAbout()
	{
		// Name and version come from the application descriptor attributes.
		String name = getAppProperty("MIDlet-Name");
		String text = strings.getString(Strings.VERSION)+" "+getAppProperty("MIDlet-Version");

		String credits = name + "\n" +
							 text+ "\n" +
					 "\n" + 									 
							 "Developed by:\n" +
							 "Sam Example,\n" +
							 "developer@mail.example\n" +
					 "\n" + 									 
							 "Splashscreen By:\n" +
							 "artist@splash.example\n" +
					 "\n" + 									 
							 "Published by:\n" +
							 "Example Publishing\n" +
							 "www.publisher.example";
		
		String title = strings.getString(Strings.ABOUT);
		String back = strings.getString(Strings.BACK);
		AboutScreen creditScreen = new AboutScreen(this,title,credits,back);
		Display.getDisplay(this).setCurrent(creditScreen);		
	}
	
	void quit()
	{
		// notifyDestroyed does not itself call destroyApp, so destroyApp is called first to stop
		// the game.
		destroyApp(false);
		notifyDestroyed();
	}

	void applyToggle(String title,boolean enabled)
	{
		// The list title set by SettingsList picks which setting changes; a title that matches
		// none still shows the alert.
		if (title.equals(strings.getString(Strings.VIBRATION)))
		{
			Settings.setVibration(enabled);
			settingsList.refreshVibration(enabled);
		}
		else if (title.equals(strings.getString(Strings.SOUND)))
		{
			Settings.setSound(enabled);
			settingsList.refreshSound(enabled);
		}
		else if (title.equals(strings.getString(Strings.AUTO_FIRE)))
		{
			Settings.setAutoFire(enabled);
			settingsList.refreshAutoFire(enabled);
		}

		Alert alert = new Alert(null,
									title+" "+settingsList.onOffText(enabled),
									null,
									AlertType.CONFIRMATION);
		// The confirmation shows for 1000 ms, then the display goes to the settings list, whose
		// row has just been refreshed.
		alert.setTimeout(1000);
		Display.getDisplay(this).setCurrent(alert,settingsList);
	}

	void applyChoice(String title,int choice)
	{
		// Only the time title is handled, and the chosen level is 1, 2 or 3 as mapped by
		// OptionsList.
		if (title.equals(strings.getString(Strings.TIME)))
		{
			Settings.setLevel(choice);
			settingsList.refreshTime(choice);
		}

		Alert alert = new Alert(null,
									title+" "+settingsList.timeText(choice),
									null,
									AlertType.CONFIRMATION);
		alert.setTimeout(1000);
		Display.getDisplay(this).setCurrent(alert,settingsList);
	}
	
	void returnToSettings()
	{
		Display.getDisplay(this).setCurrent(settingsList);
	}

	void showNewScores()
	{
		// Dropping the editor lets leaveGame build a fresh one, with the new score, after the next
		// game.
		scoreEditor = null;
		if (scoreScreen == null)
			scoreScreen = new ScoreForm(this,strings,splashScreen);
		Display.getDisplay(this).setCurrent(scoreScreen);
	}

	void showScreen(Displayable displayable)
	{
		// The score form is dropped when left, so the next showScores rebuilds it from the stored
		// high scores.
		scoreScreen = null;
		Display.getDisplay(this).setCurrent(displayable);		
	}

	void showScreenAfterGame(Displayable displayable)
	{
		// Called when the settings list is left; dropping it means the next showSettings rebuilds
		// it from Settings. The game resumes only if the target screen is its canvas.
		settingsList = null;
		if ((game != null) && (displayable == game.getCanvas()))
			game.resume();
		Display.getDisplay(this).setCurrent(displayable);		
	}
	
	void showOptions(String title,int level)
	{
		Display.getDisplay(this).setCurrent(new OptionsList(this,strings,title,level));
	}
	
	void showToggle(String title,boolean on)
	{
		Display.getDisplay(this).setCurrent(new OptionsList(this,strings,title,on));		
	}

	void showSplash()
	{
		Display.getDisplay(this).setCurrent(splashScreen);
	}
	
	private SoundBase createDevice()
	{
		try
		{
			// Both Nokia classes must be present before SoundPlayer is loaded by name. If any
			// lookup or instantiation throws, a plain SoundBase is used instead.
			Class.forName("com.nokia.mid.sound.Sound");
			Class.forName("com.nokia.mid.ui.DeviceControl");

			Class soundDeviceClass = Class.forName("SoundPlayer");
			return (SoundBase)soundDeviceClass.newInstance();
		}
		catch (Exception e)
		{
			return new SoundBase();
		}
	}
	
	private Canvas createCanvas()
	{
		try
		{
			// Class f extends the Nokia FullCanvas, so it is loaded by name only after FullCanvas
			// is found. Any failure falls back to PlainCanvas with a localized Back command.
			Class.forName("com.nokia.mid.ui.FullCanvas");
			Class gameCanvasClass = Class.forName("f");
			return (Canvas)gameCanvasClass.newInstance();
		}
		catch (Exception e)
		{
			String back = strings.getString(Strings.BACK);
			return new PlainCanvas(back);
		}
	}
}
