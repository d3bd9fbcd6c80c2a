/*
 * The player's bat, driven once per frame by update(), which applies the direction and fire flags
 * set through setFlag. While the bat is ready, resting balls ride along above it until fire
 * launches them. Losing a life starts a 50-tick respawn countdown that decides when ball 0 comes
 * back, when the bat may move again and how paint blinks it. setState swaps the bat's width and
 * sprite, and can ask the game to split balls or change the ball type. Collision helpers use an
 * edge-inclusive box test.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's bat. It tracks position, power-up state and lives, and moves the game's ball
 * slots 0–2 along with it.
 */
class Bat
{
    private static final short STATE_GLUE = 3;
    private static final short STATE_GUN = 2;
    private static final short STATE_LARGE = 1;
    private static final short STATE_NONE = 0;
    private static final short STATE_SMALL = 5;
    private static final short STATE_UNIVERSAL_GATE = 7;
    private static final short STATE_MULTI_BALL = 4;
    private static final short STATE_FIRE_BALL = 6;
    private int height;
    private Image largeImage;
    private int largeWidth;
    /**
     * Frame count at the last gun volley; it changes only when a gun volley is fired, so it
     * throttles nothing else.
     */
    private int lastShotFrame = 0;
    private Image gunImage;
    private Image collisionImage;
    private final int maxX;
    private final int maxY;
    private final int minX;
    private final int minY;
    private Image glueImage;
    private boolean firing = false;
    /**
     * Counts only the updates in which the bat may act (lives left and countdown below 37), so the
     * shot interval is measured in those updates.
     */
    private int frame = 0;
    private Image smallImage;
    private int smallWidth;
    private Image normalImage;
    private int width;
    private int normalWidth;
    private boolean movingLeft = false;
    private boolean movingRight = false;
    private boolean movingUp = false;
    private boolean movingDown = false;
    /**
     * Fixed at one third of the normal sprite width, so small and large bats move by the same
     * step.
     */
    private final int moveStep;
    private final int verticalStep;
    private int lives;
    /**
     * True while balls are held on the bat; a fire press clears it, and loseLife, reset, or a ball
     * hit in glue state set it again.
     */
    private boolean ready = true;
    private int x;
    private int y;
    /**
     * Holds one of the STATE_ values; paint picks the sprite from it.
     */
    private short state = 0;
    private short shotInterval = 8;
    /**
     * Set to 50 by loseLife and decremented once per update while lives remain; 0 means not
     * respawning.
     */
    private int respawnTimer = 0;
    private final BlockBreakerGame game; 

    Bat(BlockBreakerGame game, int lives, int minX, int minY, int maxX, int maxY)
    {
        this.game = game;
        this.lives = lives;

        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;

        try
        {
            this.normalImage = Image.createImage("/bat.png");
            this.collisionImage = Image.createImage("/batcol.png");
            this.smallImage = Image.createImage("/batsmall.png");
            this.largeImage = Image.createImage("/batlarge.png");
            this.glueImage = Image.createImage("/batglue.png");
            this.gunImage = Image.createImage("/batgun.png");
        }
        catch (IOException ioe)
        {
            this.normalImage = null;
            this.collisionImage = null;
            this.smallImage = null;
            this.largeImage = null;
            this.glueImage = null;
            this.gunImage = null;
        }

        this.height = this.normalImage.getHeight();
        this.width = this.normalImage.getWidth();
        this.normalWidth = this.width;
        this.smallWidth = this.smallImage.getWidth();
        this.largeWidth = this.largeImage.getWidth();
        // Centred in the span from 0 to maxX, not from minX; the top edge sits one pixel above
        // maxY minus the sprite height.
        this.x = (maxX - this.width) / 2;
        this.y = (maxY - this.height - 1);

        this.moveStep = this.width / 3;
        this.verticalStep = 0;
    }

    public void update()
    {
        if (this.lives > 0)
        {           
            if (this.ready)
            {
                // Carries each resting ball (active, zero vertical speed) across with the bat, 4
                // pixels above its top edge.
                for (int i = 0; i < 3; i++)
                {
                    // Balls already moving vertically are left alone, so only balls that are held
                    // follow the bat.
                    if (!this.game.isBallActive((short)i) ||
                        this.game.getBallDy((short)i) != 0)
                        continue;

                    this.game.setBallSpeed((short)i, 0, 0);

                    int dx = this.game.getBallX((short)i);

                    // Uses the same bound tests as the bat's own move further down, so ball and
                    // bat shift by the same amount in the same frame.
                    if (this.movingLeft && this.x - this.moveStep >= this.minX)
                        dx -= this.moveStep;

                    if (this.movingRight && this.x + this.moveStep <= this.maxX - this.width)
                        dx += this.moveStep;

                    this.game.setBallPosition((short)i, dx, this.y - 4);
                }
            }
         
            if (this.respawnTimer > 0)
            {
                this.respawnTimer--;

                // When the countdown ends while still holding, ball 0 is re-centred using the
                // current width, which may differ from the one used at tick 25.
                if (this.respawnTimer == 0 && this.ready)
                    this.game.setBallPosition((short)0, this.x + getWidth() / 2 - 3, this.y - 4);
            }
           
            // Halfway through the 50-tick countdown, ball 0 is switched back on and placed above
            // the bat's centre.
            if (this.respawnTimer == 25)
            {
                this.game.setBallActive((short)0, true);
                this.game.setBallPosition((short)0, this.x + this.width / 2 - 3, this.y - 4);
            }                

            // The bat is frozen for the first 14 ticks after a life is lost (50 down to 37) and
            // acts from tick 36 onward.
            if (this.respawnTimer < 37)
            {
                if (this.movingUp)
                {
                    if (this.y - this.verticalStep >= this.minY)
                        this.y -= this.verticalStep;
                    else if (this.y - this.verticalStep / 4 >= this.minY)
                        this.y -= this.verticalStep / 4;
                }
                else if (this.movingDown)
                {
                    if (this.y + this.verticalStep <= this.maxY - this.height)
                        this.y += this.verticalStep;
                    else if (this.y + this.verticalStep / 4 <= this.minY - this.height)
                        this.y += this.verticalStep / 4;
                }
            
                if (this.movingLeft && this.x - this.moveStep >= this.minX)
                    this.x -= this.moveStep;
                if (this.movingRight && this.x + this.moveStep <= this.maxX - this.width)
                    this.x += this.moveStep;

                this.frame++;

                // Auto-fire alone enters this block but cannot launch a held ball, because
                // launching needs the fire key and ready together.
                if (this.firing || this.game.autoFireEnabled)
                {
                    // Clearing ready first stops the carry loop from pulling the launched ball
                    // back. Glue lets the game aim every held ball; otherwise only ball 0 goes
                    // straight up at the game's ball speed.
                    if (this.firing && this.ready)
                    {
                        this.ready = false;

                        if (this.state == STATE_GLUE)
                            this.game.aimBallsFromBat();
                        else
                            this.game.setBallSpeed((short)0, 0, -this.game.ballSpeed);
                    }
           
                    // With shotInterval 8, a shot at frame 10 allows the next at frame 19 at the
                    // earliest.
                    if (this.lastShotFrame + this.shotInterval < this.frame)
                    {
                        // Only the gun state fires, so lastShotFrame stays put in every other
                        // state.
                        if (this.state == STATE_GUN)
                        {
                            // Two shots leave 12 pixels above the bat, 5 pixels either side of its
                            // centre, and each travels 8 pixels upward per step.
                            Projectile p = new Projectile(this.game, this.x + this.width / 2 - 5, this.y - 12, this.minX, this.maxX, this.minY, this.maxY, 0, -8);
                            this.game.addShot(p);

                            p = new Projectile(this.game, this.x + this.width / 2 + 5, this.y - 12, this.minX, this.maxX, this.minY, this.maxY, 0, -8);
                            this.game.addShot(p);

                            this.lastShotFrame = this.frame;
                        }  
                    }
                }
            }
        }
    }

    /**
     * Edge-inclusive box test against the current width; in glue state a hit also puts the bat
     * back into holding.
     */
    boolean collideBall(Ball ball)
    {
        boolean collision = overlaps(this.x, this.y, this.width, this.height, ball.getX(), ball.getY(), ball.getWidth(), ball.getHeight());

        if (collision)
        {
            if (this.state == STATE_GLUE)
                this.ready = true;
        }

        return collision;
    }

    boolean collideItem(BouncingSprite item)
    {
        return overlaps(this.x, this.y, this.width, this.height, item.getX(), item.getY(), item.getWidth(), item.getHeight());
    }

    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        return overlapsAxis(x1, w1, x2, w2) && overlapsAxis(y1, h1, y2, h2);
    }

    /**
     * Two spans overlap when the lower start does not pass the other's start; touching edges
     * count, e.g. p1=10, s1=5, p2=15 gives 15 >= 15, true.
     */
    private static boolean overlapsAxis(int p1, int s1, int p2, int s2)
    {
        if (p1 <= p2)
            return (p1 + s1) >= p2;
     
        return p1 <= (p2 + s2);
    }

    void setState(short state)
    {
        // Leaving glue while ready clears ready and calls aimBallsFromBat before the new state
        // is applied.
        if (this.state == STATE_GLUE && state != STATE_GLUE && this.ready)
        {
            this.ready = false;

            this.game.aimBallsFromBat();
        }

        // Resetting to normal width, no state and ball type 1 first means any value not listed
        // below ends as STATE_NONE, including STATE_UNIVERSAL_GATE.
        this.width = this.normalWidth;
        this.state = STATE_NONE;
        this.game.setBallType((short)1);

        switch (state)
        {      
            case STATE_GLUE:
                this.state = STATE_GLUE;
                this.width = this.normalWidth;
                break;
            case STATE_LARGE:
                this.state = STATE_LARGE;
                this.width = this.largeWidth;
                break;
            case STATE_SMALL:
                this.state = STATE_SMALL;
                this.width = this.smallWidth;
                break;
            case STATE_MULTI_BALL:
                this.state = STATE_MULTI_BALL;
                this.width = this.normalWidth;

                // splitBalls runs on every switch into multi-ball, even when multi-ball is already
                // the current state.
                this.game.splitBalls();
                break;
            case STATE_GUN:
                this.state = STATE_GUN;
                this.width = this.normalWidth;
                break;
            // Fire ball keeps the normal width and only switches the game to ball type 2.
            case STATE_FIRE_BALL:
                this.width = this.normalWidth;
                this.state = STATE_FIRE_BALL;

                this.game.setBallType((short)2);
                break;
        }
    }

    /**
     * Flag ids are the game actions FIRE, UP, RIGHT, DOWN and LEFT. Any other id is ignored.
     */
    void setFlag(int id, boolean value)
    {
        switch (id)
        {
            case Canvas.FIRE:
                this.firing = value;
                break;
            case Canvas.UP:
                this.movingUp = value;
                break;
            case Canvas.RIGHT:
                this.movingRight = value;
                break;
            case Canvas.DOWN:
                this.movingDown = value;
                break;
            case Canvas.LEFT:
                this.movingLeft = value;
        }
    }

    /**
     * After this call paint cannot draw, since every sprite reference is null.
     */
    void releaseImages()
    {
        this.normalImage = null;
        this.collisionImage = null;
        this.smallImage = null;
        this.largeImage = null;
        this.glueImage = null;
        this.gunImage = null;
    }

    void paint(Graphics g)
    {
        if (this.lives > 0)
        {
            int anchor = (Graphics.TOP|Graphics.LEFT);
            // Ticks 36 down to 3 blink the bat, with the collision sprite on even ticks and the
            // normal sprite on odd ones; ticks 50 to 37, 2 and 1 draw nothing.
            if (this.respawnTimer > 2 && this.respawnTimer < 37)
            {
                if (this.respawnTimer % 2 == 0)
                    g.drawImage(this.collisionImage, this.x, this.y, anchor);
                else
                    g.drawImage(this.normalImage, this.x, this.y, anchor);
            }
            else if (this.respawnTimer == 0)
            {
                // The gun sprite sits on top of the normal bat, and the glue sprite is drawn one
                // pixel higher than the others.
                switch (this.state)
                {
                    case STATE_NONE:
                        g.drawImage(this.normalImage, this.x, this.y, anchor);
                        break;
                    case STATE_LARGE:
                        g.drawImage(this.largeImage, this.x, this.y, anchor);
                        break;
                    case STATE_SMALL:
                        g.drawImage(this.smallImage, this.x, this.y, anchor);
                        break;
                    case STATE_UNIVERSAL_GATE:
                        g.drawImage(this.normalImage, this.x, this.y, anchor);
                        break;
                    case STATE_GUN:
                        g.drawImage(this.normalImage, this.x, this.y, anchor);
                        g.drawImage(this.gunImage, this.x + 2, this.y - this.gunImage.getHeight(), anchor);
                        break;
                    case STATE_GLUE:
                        g.drawImage(this.glueImage, this.x, this.y - 1, anchor);
                        break;
                    case STATE_FIRE_BALL:
                        g.drawImage(this.normalImage, this.x, this.y, anchor);
                        break;
                    case STATE_MULTI_BALL:
                        g.drawImage(this.normalImage, this.x, this.y, anchor);
                        break;
                }
            }
        }
    }

    int getX()
    {
        return this.x;
    }

    int getY()
    {
        return this.y;
    }

    int getWidth()
    {
        return this.width;
    }

    int getHeight()
    {
        return this.height;
    }

    int getLives()
    {
        // A negative count is clamped to 0 and stored, so later reads also see 0.
        if (this.lives < 0)
            this.lives = 0;

        return this.lives;
    }

    /**
     * Unlike loseLife, this leaves lives, the countdown and the ball slots unchanged.
     */
    void reset()
    {
        this.state = STATE_NONE;
        this.shotInterval = 8;

        this.width = this.normalWidth;
        this.game.setBallType((short)1);

        this.ready = true;
    }

    void loseLife()
    {
        this.lives -= 1;

        this.state = STATE_NONE;
        this.shotInterval = 8;
        this.width = this.normalWidth;

        this.game.setBallType((short)1);

        // Stops all three ball slots and parks ball 0 above the bat's centre before the countdown
        // starts.
        this.game.setBallSpeed((short)0, 0, 0);
        this.game.setBallSpeed((short)1, 0, 0);
        this.game.setBallSpeed((short)2, 0, 0);

        this.game.setBallPosition((short)0, this.x + getWidth() / 2 - 3, this.y - 4);
        this.respawnTimer = 50;

        this.ready = true;
    }

    short getState()
    {
        return this.state;
    }

    boolean isReady()
    {
        return this.ready;
    }

    /**
     * True for the whole 50-tick countdown, including the ticks when the bat may already move.
     */
    boolean isRespawning()
    {
        return this.respawnTimer > 0;
    }
}
