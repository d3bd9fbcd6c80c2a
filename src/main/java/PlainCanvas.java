/*
 * Ordinary canvas that carries the game when the full-screen canvas cannot be loaded. It forwards
 * keys and painting to the game and pauses it when hidden, and its one back command asks the game
 * to report its state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class PlainCanvas extends Canvas implements CommandListener, Handler
{
	private BlockBreakerGame game = null;
	
	PlainCanvas(String back)
	{
		addCommand(new Command(back,Command.BACK,1));
		setCommandListener(this);
	}

	/**
	 * accept must run before the canvas is shown, since every handler here dereferences game.
	 */
	public void accept(BlockBreakerGame game)
	{
		this.game = game;
	}
	
	public void hideNotify()
	{
		game.pause();
	}

	public void keyPressed(int keyCode)
	{
		game.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		game.keyReleased(keyCode);
	}
	
	public void paint(Graphics g)
	{
		game.paint(g);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		game.reportState();
	}
}
