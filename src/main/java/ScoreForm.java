/*
 * Lists the stored high scores as one text item per rank, each with its name and a zero-padded
 * score. Any command returns, through the application, to the screen it was given.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class ScoreForm extends Form implements CommandListener
{
	private final Rebounce app;
	private final Displayable returnScreen;
	
	ScoreForm(Rebounce app,Strings strings,Displayable returnScreen)
	{
		super(strings.getString(Strings.HIGH_SCORES));
		this.app = app;
		this.returnScreen = returnScreen;
		
		addCommand(new Command(strings.getString(Strings.BACK),Command.BACK,1));
		setCommandListener(this);
		
		fillScores();
	}

	private void fillScores()
	{
		String text = "ojoei";
		int score=0;

		// Ranks run from 1 to getCount inclusive.
		for (int i = 1; i< HighScores.getCount()+1; i++)
		{
			StringItem item = new StringItem(null,"Test");	
			
			try
			{
				String name = HighScores.getName(i);
				score = HighScores.getScore(i);
				// Ranks 10 and up get one leading space instead of two, so the dots line up.
				if (i>=10)
						text = " "+i+". "+name+" ";
					else
						text = "  "+i+". "+name+" ";

			}
			catch (Exception e)
			{				
			}

			// Scores are zero-padded to five digits: 42 passes the > 9 test and gets 000, then 42
			// is appended to make 00042. A score of 0 gets 00000 and nothing appended.
			if (score > 9999)
				text+="";				
			else if (score > 999)
				text+="0";				
			else if (score > 99)
				text+="00";				
			else if (score > 9)
				text+="000";				
			else if (score > 0)
				text+="0000";				
			else
				text+="00000";				

			if (score > 0)
				text+=score;				
				
			item.setText(text+"\n");
			append(item);				
		}
	}

	public void commandAction(Command c,Displayable d)
	{
		app.showScreen(returnScreen);
	}
}
