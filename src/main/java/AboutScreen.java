/*
 * Shows a titled form holding one block of text and a single back command; any command on it sends
 * the application back to the splash screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class AboutScreen extends Form implements CommandListener
{
	private final Rebounce app;

	AboutScreen(Rebounce app,String title,String text,String back)
	{
		super(title);
		this.app = app;
		append(text);
		addCommand(new Command(back,Command.BACK,1));
		setCommandListener(this);
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		app.showSplash();
	}
}
