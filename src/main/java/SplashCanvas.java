/*
 * Draws the splash image on a black screen and carries the main menu as commands. Each command is
 * sent to the application by comparing its label with localized strings. The menu starts without
 * Continue: showMenu adds it once a game exists, and hideMenu takes it off when a game ends.
 * flashText paints a Loading banner synchronously so it stays visible while a new game is being
 * built.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends Canvas implements CommandListener
{
	private final Rebounce app;
	private final Strings strings;
	
	/**
	 * True while Continue is among the commands, which keeps showMenu and hideMenu from adding or
	 * removing it twice.
	 */
	private boolean menuShown = false;
	private Command continueCommand,newGameCommand,settingsCommand,instructionsCommand;
	private Command aboutCommand,scoresCommand,quitCommand;
	/**
	 * Read by paint, and true only for the duration of flashText.
	 */
	boolean showingText = false;
	
	private Image splashImage;
	
	/**
	 * A missing splash image leaves splashImage null, and paint shows the black screen alone.
	 */
	SplashCanvas(Rebounce app,Strings strings,SoundBase device)
	{
		this.app = app;
		this.strings = strings;
		
		try
		{
			splashImage = Image.createImage("/splash.png");
		}
		catch (IOException e)
		{
		}
		continueCommand = new Command(strings.getString(Strings.CONTINUE),Command.SCREEN,1);
		newGameCommand = new Command(strings.getString(Strings.NEW_GAME),Command.SCREEN,1);
		scoresCommand = new Command(strings.getString(Strings.HIGH_SCORES),Command.SCREEN,1);
		settingsCommand = new Command(strings.getString(Strings.SETTINGS),Command.SCREEN,1);
		instructionsCommand = new Command(strings.getString(Strings.INSTRUCTIONS),Command.SCREEN,1);
		aboutCommand = new Command(strings.getString(Strings.ABOUT),Command.SCREEN,1);
		// Exit uses the EXIT type while the rest are SCREEN commands, all at priority 1.
		quitCommand = new Command(strings.getString(Strings.EXIT),Command.EXIT,1);
		addCommand(newGameCommand);
		addCommand(scoresCommand);
		addCommand(settingsCommand);
		addCommand(instructionsCommand);
		addCommand(aboutCommand);
		addCommand(quitCommand);
		setCommandListener(this);
	}
	
	void showMenu()
	{
		if (!menuShown)
		{
			// Every other command is removed and re-added after Continue, so Continue comes first
			// in the order the commands were added.
			removeCommand(newGameCommand);
			removeCommand(scoresCommand);
			removeCommand(settingsCommand);
			removeCommand(instructionsCommand);
			removeCommand(aboutCommand);
			removeCommand(quitCommand);

			addCommand(continueCommand);
			addCommand(newGameCommand);
			addCommand(scoresCommand);
			addCommand(settingsCommand);
			addCommand(instructionsCommand);
			addCommand(aboutCommand);
			addCommand(quitCommand);
			
			menuShown = true;
		}
	}
	
	public void paint(Graphics g)
	{
		final int ANCHOR  = Graphics.HCENTER | Graphics.VCENTER;

		int w;
		int h;

	
		int imgWidth   = splashImage != null ? splashImage.getWidth() : 0;
		int imgHeight  = splashImage != null ? splashImage.getHeight() : 0;
	
		w = getWidth();
		h = getHeight();
	
		Font splashFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// The whole canvas is cleared to black first, so an image smaller than the screen, or no
		// image at all, sits on black.
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (splashImage != null)
			g.drawImage(splashImage, w/2, h/2, ANCHOR);

		if (showingText)
		{
	    	// Compute the size of the text to be displayed
	    	Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	    	
	      g.setFont(textFont);
	    	String s = strings.getString(Strings.LOADING);
	      int textWidth    = textFont.stringWidth(s);
	      int textHeight   = textFont.getHeight();
	      
	      g.setColor(0x00000000);
	      // The black box pads the text by 4 pixels on each side and 3 pixels above and below. The
	      // text is drawn top-anchored at the screen centre, so it sits just below the middle.
	      g.fillRect((getWidth()/2)-(textWidth/2)-4, (getHeight()/2)-3, 
	        textWidth+8, textHeight+6);
	    
	      g.setColor(0x00FFFFFF);
	      g.drawString(s, getWidth()/2, getHeight()/2, 
	        Graphics.TOP | Graphics.HCENTER);
		}
	}

	void flashText()
	{
		showingText = true;
		// serviceRepaints forces the paint to finish while showingText is still true. The flag is
		// then cleared so later paints show only the splash.
		repaint(0,0,getWidth(),getHeight());
		serviceRepaints();
		showingText = false;
	}

	void hideMenu()
	{
		if (menuShown)
		{
			removeCommand(continueCommand);
			menuShown = false;
		}
	}

	void noop()
	{
		if (menuShown)
		{
		}
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		String label = command.getLabel();
		
		// Commands are told apart by label, so each localized menu label must differ from the
		// others.
		if (label.equals(strings.getString(Strings.CONTINUE)))
			app.startGame();
		else if (label.equals(strings.getString(Strings.NEW_GAME)))
		{
			// The Loading banner is painted before restartGame, which builds the new game and
			// switches to its canvas.
			flashText();
			app.restartGame();
		}
		else if (label.equals(strings.getString(Strings.SETTINGS)))
			app.showSettings();
		else if (label.equals(strings.getString(Strings.ABOUT)))
			app.showAbout();
		else if (label.equals(strings.getString(Strings.HIGH_SCORES)))
			app.showScores();
		else if (label.equals(strings.getString(Strings.INSTRUCTIONS)))
			app.showInstructions();
		else if (label.equals(strings.getString(Strings.EXIT)))
			app.quit();
	}
}
