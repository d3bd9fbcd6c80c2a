/*
 * A falling bonus item that moves down a fixed step on each move call until the next step would
 * leave the open band between minY and maxY, then stays put. Draw picks one of six game images by
 * kind.
 */
import javax.microedition.lcdui.Graphics;

class BouncingSprite extends ListItem
{
	private final BlockBreakerGame game;
	private int x;
	private int y;
	private int width;
	private int height;
	private int minY;
	private int maxY;
	private short speed;
	private int ticks;
	private boolean moving;
	private short kind;
	
	BouncingSprite(BlockBreakerGame game,short kind, int x, int y,int minY,int maxY)
	{
		this.game=game;
		this.x=x;
		this.y=y;
		this.ticks=0;
		// Always starts moving
		this.moving=true;		
		// Height is set equal to the bonus ball image's width, so the box is square whatever the
		// kind.
		this.width=game.bonusBallImage.getWidth();
		this.height=this.width;
		this.speed=3;
		this.minY=minY;
		this.maxY=maxY;
		this.kind=kind;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public short getKind()
	{
		return kind;
	}
	
	public void stop()
	{
		moving=false;
	}
	
	public void move()
	{
		// ticks counts every call, including calls made after movement has stopped.
		ticks+=1;
		// A step is taken only while y+speed stays strictly inside (minY, maxY). With maxY 100 and
		// speed 3, y goes from 95 to 98, then 101 fails and the sprite stays at 98 for good.
		if (moving)
		{
			// Fall down if we can
			if ((y+speed<maxY) && (y+speed>minY))
				y+=speed;
			else
				moving=false;
		}
	}
	
	boolean isMoving()
	{
		return moving;
	}
	
	public void draw(Graphics g)
	{
		final int ANCHOR  = Graphics.TOP | Graphics.LEFT;

		// Kinds outside 1 to 6 draw nothing.
		if (kind==1)
			g.drawImage(game.bonusLongImage, x, y, ANCHOR);
		if (kind==2)
			g.drawImage(game.bonusBallImage, x, y, ANCHOR);
		if (kind==3)
			g.drawImage(game.bonusGunImage, x, y, ANCHOR);
		if (kind==4)
			g.drawImage(game.bonusMultiImage, x, y, ANCHOR);
		if (kind==5)
			g.drawImage(game.bonusSmallImage, x, y, ANCHOR);
		if (kind==6)
			g.drawImage(game.bonusFastImage, x, y, ANCHOR);
	}
}
