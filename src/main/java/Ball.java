import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A ball that inhabits the play arena.
 */
class Ball {

    private static final Random random = new Random();

    private final BlockBreakerGame game;
    private final int topLimit, bottomLimit;
    private final int leftLimit, rightLimit;

    private boolean alive;
    // Position of the ball
    private int x, y;
    /**
     * Speeds are in tenths of a pixel per move. subDx and subDy carry the remainders: with dx=25,
     * x gains 2 and subDx 5, and the second move brings subDx to 10, adding one extra pixel and
     * resetting it.
     */
    private int dx;
    private short maxDx, maxDy;
    private int subDx;
    private int dy, subDy;
    private int width;
    private int height;
    private int speed;
    private boolean active;
    private boolean stuck;
    private short type;


    /**
     * Creates a new Ball.
     *
     * @param startx the initial x coordinate of the ball
     * @param starty the initial y coordinate of the ball
     * @param left   the left edge of the region that the ball can occupy
     * @param right  the right edge of the region that the ball can occupy
     * @param top    the top edge of the region that the ball can occupy
     * @param bot    the bottom edge of the region that the ball can occupy
     * @param sx     the initial x speed of the ball
     * @param sy     the initial y speed of the ball
     */
    Ball(BlockBreakerGame game, int startx, int starty, int left, int right,
         int top, int bot, int sx, int sy) {
        this.alive = true;
        this.speed = 50;
        this.type = 1;
        this.game = game;
        this.topLimit = top;
        this.bottomLimit = bot;
        this.leftLimit = left;
        this.rightLimit = right;
        this.width = game.ballImage.getWidth();
        this.height = game.ballImage.getHeight();
        this.x = startx;
        this.y = starty;
        this.dx = sx;
        this.dy = sy;
        this.active = true;
        this.stuck = false;
        subDx = 0;
        subDy = 0;
    }

    /**
     * Shifting left and then unsigned right clears the sign bit, so the result is 0 to max-1. A
     * max of 0 or less is treated as 1 and always gives 0.
     */
    private static int randomBelow(int max) {
        if (max <= 0) max = 1;
        return ((random.nextInt()<< 1)>>>1)%max;
    }
    /**
     * Moves the ball according to the ball's speed, bouncing the ball from
     * walls if it is about to go outside the permitted area. If the ball falls
     * to the floor, it is deactivated.
     */
    void move() {
        // alive is reset on every move. It is false only after a move in which the ball fell low
        // without yet passing bottomLimit.
        alive = true;
        if (!active) return;
        // The horizontal test includes the fractional carry. On a wall bounce dx flips and subDx
        // is negated, so the leftover fraction is mirrored too.
        if (x + width + dx / 10 + subDx /10 + dx % 10 < rightLimit && x + dx / 10 + subDx / 10 + dx % 10 > leftLimit) {
            x += dx / 10;
            subDx += dx % 10;
            if (subDx >= 10) {
                x++;
                subDx = 0;
            }
            if (subDx <= -10) {
                x--;
                subDx = 0;
            }
        } else {
            dx = -dx;
            x += dx / 10;
            subDx = -subDx;
        }
        // The usable top is topLimit plus the height of the top bar. A ball reaching it either
        // passes through the bar's gap or bounces back.
        if (y + height + dy / 10 < bottomLimit && y + dy /10 > topLimit + game.barHeight) {

            y += dy / 10;
            subDy += dy % 10;
            if (subDy >= 10) {
                y++;
                subDy = 0;
            }
            if (subDy <= -10) {
                y--;
                subDy = 0;
            }
        } else if (y + height + dy/10 >= game.bat.getY() + 2) {
            // fell to the floor
            if (y + height + dy/10 >= bottomLimit) {
                // Past bottomLimit the ball leaves play for good.
                active = false;
            } else {
                alive = false;
            }
        } else if (x > game.barLeft && x + width < game.barLeft + game.barWidth) {
            // The ball lies within the bar's gap: it wins the level and is halted there.
            y += dy / 5;
            x += dx / 5;
            game.setLevelWon();
            dy = 0;
            dx = 0;
        } else {
            // It struck the top bar outside the gap, so the vertical direction reverses and the
            // carried fraction is dropped.
            dy = -dy;
            y += dy / 10;
            subDy = 0;
        }
    }

    boolean isAlive() {
        return alive;
    }

    /**
     * Aims the ball at a specific angle (determined by the position of the
     * paddle). This differs from the bounceOffPaddle method.
     *
     * @param paddle the paddle to aim the ball from
     */
    void aimFromPaddle(Bat paddle) {
        // Sets the launch direction by which part of the paddle the ball's centre is over. dy is
        // always -maxDy, so setLimits must have run first.
        final int x1 = paddle.getX();
        final int w1 = paddle.getWidth();

        // the bat is split into fifths at these x positions
        final int b1 = x1 + w1 / 5;
        final int b2 = b1 + w1 / 5;
        final int r1 = x1 + w1 - w1 / 5;
        final int r2 = r1 - w1 / 5;

        int ballcenterx = x + width / 2;

        // With a paddle 40 wide at x 100, a centre left of 108 launches at dx -20, and 108 to 116
        // launches at dx -10.
        if (ballcenterx < b1) {
            // ball aimed far left
            dx = -20;
        } else if (ballcenterx > b1 && ballcenterx < b2) {
            // ball aimed mid left
            dx = -10;
        } else if (ballcenterx > r1) {
            // ball aimed far right
            dx = 20;
        } else if (ballcenterx > r2 && ballcenterx < r1) {
            // ball aimed mid right
            dx = 10;
        } else {
            // ball aimed middle
            dx = 0;
        }
        dy = -maxDy;
    }

    /**
     * Bounces the ball from the paddle. The angle that the ball bounces from
     * the paddle depends on which part of the paddle it hit.
     *
     * @param paddle  the paddle that bounces the ball.
     * @param stopped true if the ball is stuck to the paddle.
     */
    void bounceOffPaddle(Bat paddle, boolean stopped) {
        // Unlike aimFromPaddle, this adjusts the current dx rather than replacing it, with a
        // random part of 0 to 4. A centre in the far left fifth with dx=10 ends at -15 to -19.
        if (!stopped) {
            final int x1 = paddle.getX();
            final int w1 = paddle.getWidth();

            // the bat is split into fifths at these x positions
            final int b1 = x1 + w1 / 5;
            final int b2 = b1 + w1 / 5;
            final int r1 = x1 + w1 - w1 / 5;
            final int r2 = r1 - w1 / 5;

            int ballcenterx = x + width / 2;
            if (ballcenterx <= b1) {
                dx -= randomBelow(5) + 25;
            } else if (ballcenterx >= r1) {
                dx += randomBelow(5) + 25;
            } else if (ballcenterx > b1 && ballcenterx <= b2) {
                dx -= randomBelow(5) + 10;
            } else if (ballcenterx >= r2 && ballcenterx < r1) {
                dx += randomBelow(5) + 10;
            } else {
                dx += randomBelow(5) - 2;
            }
            // Forces the ball upward whatever its vertical direction was.
            if (dy > 0) {
                dy = -dy;
            }
        } else {
            dx = 0;
            dy = 0;
        }
        // Both speeds are clamped to the limits from setLimits. Before setLimits runs those limits
        // are 0, and every bounce leaves the ball halted.
        if (dx < -maxDx) dx = -maxDx;
        if (dx > maxDx) dx = maxDx;
        if (dy < -maxDy) dy = -maxDy;
        if (dy > maxDy) dy = maxDy;
    }


    /**
     * Draws the ball.
     *
     * @param g the graphics context to draw the ball with
     */
    void paint(Graphics g) {
        if (active) {
            int mode = Graphics.TOP | Graphics.LEFT;
            if (type == 2) {
                g.drawImage(game.fireballImage, x, y, mode);
            } else {
                g.drawImage(game.ballImage, x, y, mode);
            }
        }
    }

    short getType() {
        return this.type;
    }

    void setType(short type) {
        this.type = type;
        // The size follows the image, so collisions use the drawn size. Other types keep the
        // previous size.
        switch (type) {
            case 1:
                this.width = game.ballImage.getWidth();
                this.height = game.ballImage.getHeight();
            break;
            case 2:
                this.width = game.fireballImage.getWidth();
                this.height = game.fireballImage.getHeight();
            break;
        }
    }
    /**
     * Retrieves the x coordinate of the top-left of the ball.
     *
     * @return the x coordinate of the top-left of the ball.
     */
    int getX() {
        return x;
    }

    /**
     * Retrieves the y coordinate of the top-left of the ball.
     *
     * @return the y coordinate of the top-left of the ball.
     */
    int getY() {
        return y;
    }

    /**
     * Retrieves the ball width.
     *
     * @return the width of the ball.
     */
    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /**
     * Retrieves the x speed of the ball.
     *
     * @return the x speed
     */
    int getDx() {
        return dx;
    }

    /**
     * Retrieves the y speed of the ball.
     *
     * @return the y speed
     */
    int getDy() {
        return dy;
    }

    void setDx(int dx) {
        this.dx = dx;
    }
    void setDy(int dy) {
        this.dy = dy;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }
    /**
     * Test to see if the ball is in play.
     *
     * @return true if the ball is in play.
     */
    boolean isActive() {
        return active;
    }

    /**
     * Sets the 'active' status of the ball. An inactive ball is considered
     * to be not in play.
     *
     * @param b the active status to give the ball.
     */
    void setActive(boolean b) {
        active = b;
    }
    /**
     * Upper bounds for speed in tenths of a pixel per move. They are used by bounceOffPaddle's
     * clamp and as the launch speed in aimFromPaddle.
     */
    void setLimits(short dx, short dy) {
        this.maxDx = dx;
        this.maxDy = dy;
    }
}
