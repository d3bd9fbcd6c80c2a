/*
 * Forwards painting and keys to the game but keeps the two soft keys to itself. Pressing either
 * asks the game to report its state, as the Back command does on the plain canvas, and their
 * releases are not passed on.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen game canvas for phones with the Nokia UI API.
 */
class f extends FullCanvas implements Handler
{
	private BlockBreakerGame game = null;
	
	/**
	 * Must be called before the canvas is shown, as every handler uses game.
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
      if ((keyCode == KEY_SOFTKEY1) || (keyCode == KEY_SOFTKEY2))
			game.reportState();
		else
			game.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		if ((keyCode != KEY_SOFTKEY1) && (keyCode != KEY_SOFTKEY2))
  			game.keyReleased(keyCode);
	}
	
	public void paint(Graphics g)
	{
		game.paint(g);
	}
}
