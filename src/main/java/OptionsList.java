/*
 * Shows a one-choice list of either On/Off or three time limits, with the current value
 * preselected. The picked entry goes back to the application keyed by the list's title, and any
 * other command returns to the settings screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class OptionsList extends List implements CommandListener
{
	private final Rebounce app;

	OptionsList(Rebounce app,Strings strings,String title,boolean on)
	{
		super(title,Choice.IMPLICIT);
		this.app = app;
		
		append(strings.getString(Strings.ON),null);
		append(strings.getString(Strings.OFF),null);
		// Index 0 is On and index 1 is Off, and commandAction relies on this order.
		if (on)
			setSelectedIndex(0,true);
		else
			setSelectedIndex(1,true);
		addCommand(new Command(strings.getString(Strings.BACK),Command.BACK,1));
		setCommandListener(this);
	}
	
	OptionsList(Rebounce app,Strings strings,String title,int level)
	{
		super(title,Choice.IMPLICIT);
		this.app = app;
		
		append(strings.getString(Strings.TIME_30_SECS),null);
		append(strings.getString(Strings.TIME_60_SECS),null);
		append(strings.getString(Strings.TIME_UNLIMITED),null);
		// Levels 1 and 2 select the 30 and 60 second entries; any other level selects Unlimited.
		if (level==1)
			setSelectedIndex(0,true);
		else if (level==2)
			setSelectedIndex(1,true);
		else
			setSelectedIndex(2,true);
		
		addCommand(new Command(strings.getString(Strings.BACK),Command.BACK,1));
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == List.SELECT_COMMAND)
		{
			// The entry count tells the two constructors apart: two entries mean an on/off list,
			// otherwise a time list whose indexes 0, 1, 2 map to levels 1, 2, 3.
			if (size() == 2)
			{
				boolean enabled = (getSelectedIndex() == 0);
				// The title is passed as the key, and the application matches it against the
				// localized setting names to decide what to change.
				app.applyToggle(getTitle(),enabled);
			}
			else
			{
				int choice;
				if (getSelectedIndex() == 0)
					choice = 1;
				else if (getSelectedIndex() == 1)
					choice = 2;
				else
					choice = 3;
				app.applyChoice(getTitle(),choice);
			}
		}
		else
			app.returnToSettings(); 
	}
}
