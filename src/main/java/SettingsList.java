/*
 * Shows the four settings with their current values read from Settings and opens a chooser for the
 * picked row through the application. The chooser's answer comes back through refresh calls that
 * rewrite one row. Back hands control to the application, which also drops this list.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class SettingsList extends List implements CommandListener
{
	private final Rebounce app;
	private final Strings strings;
	private final Displayable returnScreen;
	
	private final String soundLabel;
	private final String vibrationLabel;
	private final String autoFireLabel;
	private final String timeLabel;

	SettingsList(Rebounce app,Strings strings, Displayable returnScreen,boolean soundEnabled,boolean vibrationEnabled)
	{
		super(strings.getString(Strings.SETTINGS),Choice.IMPLICIT);
		this.app = app;
		this.strings = strings;
		this.returnScreen = returnScreen;

		timeLabel= strings.getString(Strings.TIME);
		String value = timeText(Settings.getLevel());
		// Row order is time, auto fire, sound, vibration, and the indexes in commandAction and the
		// refresh methods depend on it.
		append(timeLabel+" "+value,null);
		
		autoFireLabel = strings.getString(Strings.AUTO_FIRE);
		value = onOffText(Settings.isAutoFireEnabled());
		append(autoFireLabel+" "+value,null);

		soundLabel = strings.getString(Strings.SOUND);
		value = onOffText(Settings.isSoundEnabled());
		append(soundLabel+" "+value,null);

		vibrationLabel = strings.getString(Strings.VIBRATION);
		value = onOffText(Settings.isVibrationEnabled());
		append(vibrationLabel+" "+value,null);
		
		addCommand(new Command(strings.getString(Strings.BACK),Command.BACK,1));
		setCommandListener(this);
	}

	public void commandAction(Command command,Displayable displayable)
	{
		if (command == List.SELECT_COMMAND)
		{
			// Index 0 opens the three-way time chooser, and 1 to 3 open on/off choosers seeded
			// with the stored value. Each label becomes the chooser's title, which the application
			// later matches to know which setting to save.
			switch(getSelectedIndex())
			{
				case 1:
					app.showToggle(autoFireLabel,Settings.isAutoFireEnabled());
					break;
				case 2:
					app.showToggle(soundLabel,Settings.isSoundEnabled());
					break;
				case 3:
					app.showToggle(vibrationLabel,Settings.isVibrationEnabled());
					break;
				case 0:
					app.showOptions(timeLabel,Settings.getLevel());
					break;
			}
		}
		else
			app.showScreenAfterGame(returnScreen); 
	}

	void refreshTime(int level)
	{
		// The row text is rebuilt from the value stored in Settings.
		String value = timeText(Settings.getLevel());
		set(0,timeLabel+" "+value,null);
	}

	void refreshSound(boolean enabled)
	{
		String value = onOffText(Settings.isSoundEnabled());
		set(2,soundLabel+" "+value,null);
	}

	void refreshVibration(boolean enabled)
	{
		String value = onOffText(Settings.isVibrationEnabled());
		set(3,vibrationLabel+" "+value,null);
	}

	void refreshAutoFire(boolean enabled)
	{
		String value = onOffText(Settings.isAutoFireEnabled());
		set(1,autoFireLabel+" "+value,null);
	}

	String timeText(int level)
	{
		// Levels 1 and 2 map to 30 and 60 seconds; any other value, 3 included, reads as
		// Unlimited.
		if (level == 1)
			return strings.getString(Strings.TIME_30_SECS);
		else if (level==2)
			return strings.getString(Strings.TIME_60_SECS);
		else
			return strings.getString(Strings.TIME_UNLIMITED);
	}

	String onOffText(boolean enabled)
	{
		// The application also uses this to word its confirmation alert.
		return strings.getString((enabled?Strings.ON:Strings.OFF));
	}
}
