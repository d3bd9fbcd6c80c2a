import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A brick in the arena. Each hit raises hits, and the brick is destroyed once hits exceeds
 * maxHits. The type picks the image and decides whether maxHits counts at all.
 */
class Brick extends ListItem {
    private static final Random random = new Random();

    /**
     * Side codes returned by bounceSide. A corner code joins its two side digits, so 12 is BOTTOM
     * (1) with RIGHT (2) and 34 is TOP (3) with LEFT (4).
     */
    private static final short BOTTOM = 1;
    private static final short RIGHT = 2;
    private static final short TOP = 3;
    private static final short LEFT = 4;
    private static final short BOTTOM_RIGHT = 12;
    private static final short BOTTOM_LEFT = 14;
    private static final short TOP_RIGHT = 23;
    private static final short TOP_LEFT = 34;

    private final BlockBreakerGame game;

    private int posX, posY;
    private int width, height;
    private short type;
    private short hits;
    private short maxHits;
    private boolean dropsBonus;
    private boolean alive;

    Brick(BlockBreakerGame game, int posX, int posY) {
        this.game = game;
        this.posX = posX;
        this.posY = posY;
        this.width = game.brick1Image.getWidth();
        this.height = game.brick1Image.getHeight();
        this.type = 1;
        this.hits = 0;
        // Until setType runs, the brick survives one hit and goes on the second.
        this.maxHits = 1;
        this.dropsBonus = false;
        this.alive = true;
    }

    /**
     * Only type 2 keeps the given maxHits. Every other type gets 0, so its first hit (hits 1 > 0)
     * destroys it. dropsBonus decides whether destruction also adds a BouncingSprite to the game.
     */
    public void setType(short t, boolean dropsBonus, short maxHits) {
        this.type = t;
        this.dropsBonus = dropsBonus;
        if (this.type == 2) {
            this.maxHits = maxHits;
        } else {
            this.maxHits = 0;
        }
    }

    boolean isAlive() {
        return this.alive;
    }

    public void paint(Graphics g) {
        int mode = Graphics.TOP | Graphics.LEFT;
        int level;
        // Picks one of three looks that repeat every three levels. While the level is advancing,
        // the previous level's look is kept: level 4 gives 1, but during the advance it gives 3 %
        // 3 = 0.
        if (game.levelAdvancing) {
            level = (game.level - 1) % 3;
        } else {
            level = (game.level) % 3;
        }

        if (this.alive) {
            switch (type) {
                case 1:
                    if (level == 2) {
                        g.drawImage(game.brick1Image, posX, posY, mode);
                    } else if (level == 1) {
                        g.drawImage(game.brick7Image, posX, posY, mode);
                    } else {
                        g.drawImage(game.brick10Image, posX, posY, mode);
                    }
                    break;
                case 2:
                    // (maxHits + 1) / 2 rounds up: maxHits 3 switches to the spacer image after 2
                    // hits, and maxHits 4 also after 2.
                    if (this.hits >= (this.maxHits + 1) / 2) {
                        // at least half of the hits taken
                        if (level == 2) {
                            g.drawImage(game.spacerImage1, posX, posY, mode);
                        } else if (level == 1) {
                            g.drawImage(game.spacerImage2, posX, posY, mode);
                        } else {
                            g.drawImage(game.spacerImage3, posX, posY, mode);
                        }
                    } else {
                        if (level == 2) {
                            g.drawImage(game.brick2Image, posX, posY, mode);
                        } else if (level == 1) {
                            g.drawImage(game.brick77Image, posX, posY, mode);
                        } else {
                            g.drawImage(game.brick13Image, posX, posY, mode);
                        }
                    }
                    break;
                case 3:
                    if (level == 2) {
                        g.drawImage(game.brick3Image, posX, posY, mode);
                    } else if (level == 1) {
                        g.drawImage(game.brick8Image, posX, posY, mode);
                    } else {
                        g.drawImage(game.brick11Image, posX, posY, mode);
                    }
                    break;
                case 4:
                    if (level == 2) {
                        g.drawImage(game.brick4Image, posX, posY, mode);
                    } else if (level == 1) {
                        g.drawImage(game.brick9Image, posX, posY, mode);
                    } else {
                        g.drawImage(game.brick12Image, posX, posY, mode);
                    }
                    break;
                case 5:
                    if (level == 2) {
                        g.drawImage(game.brick5Image, posX, posY, mode);
                    } else if (level == 1) {
                        g.drawImage(game.brick9Image, posX, posY, mode);
                    } else {
                        g.drawImage(game.brick11Image, posX, posY, mode);
                    }
                    break;
                case 6:
                    if (level == 2) {
                        g.drawImage(game.brick6Image, posX, posY, mode);
                    } else if (level == 1) {
                        g.drawImage(game.brick7Image, posX, posY, mode);
                    } else {
                        g.drawImage(game.brick10Image, posX, posY, mode);
                    }
                    break;
                // Types outside 1 to 6 fall back to the bullet image.
                default:
                    g.drawImage(game.bulletImage, posX, posY, mode);
                    break;
            }
        }
    }

    /**
     * Only counts the hit. Destruction is left to checkDestroyed, because a projectile does not
     * bounce.
     */
    boolean hitByProjectile(Projectile p) {
        if (overlaps(posX, posY, width, height,
                p.getX(), p.getY(), p.getWidth(), p.getHeight())) {
            ++hits;
            return true;
        }
        return false;
    }

    boolean hitByBall(Ball ball) {
        // The ball's box is shrunk by one pixel on every side. rangesOverlap counts touching edges
        // as overlap, so without this a ball only grazing the brick would score a hit. A ball 8
        // wide is tested as 6 wide starting at x + 1.
        if (overlaps(posX, posY, width, height,
                ball.getX() + 1, ball.getY() + 1,
                ball.getWidth() - 2, ball.getHeight() - 2)) {
            ++hits;
            return true;
        }
        return false;
    }

    /**
     * Determines the side of the brick that the ball has bounced from. The
     * side is found from the ball's centre before its last move and the
     * direction the ball was travelling in.
     * <br>The return value can be 1 (BOTTOM), 2 (RIGHT), 3 (TOP), 4 (LEFT).
     * When the ball hits a corner the two sides are combined as digits:
     * 12 (BOTTOM_RIGHT), 14 (BOTTOM_LEFT), 23 (TOP_RIGHT), 34 (TOP_LEFT).
     * 0 is returned if the ball was travelling horizontally.
     *
     * @param ball the ball which is bounced
     * @return the side of the brick.
     */
    short bounceSide(Ball ball) {
        int ballCenterX = ball.getX() + ball.getWidth() / 2;
        int ballCenterY = ball.getY() + ball.getHeight() / 2;
        int dx = ball.getDx();
        int dy = ball.getDy();

        // find the ball's centre before its last move.
        int cx = ballCenterX - dx;
        int cy = ballCenterY - dy;

        if (dx == 0) {
            // it was travelling vertically. Since it can't bounce on two faces
            // here, the ball can be only bouncing on the top or bottom
            return (dy >= 0) ? TOP : BOTTOM;
        }

        // In each quadrant, i and j are the distances from the old centre to the vertical and
        // horizontal face it approaches. Comparing i*dy with dx*j compares the times i/dx and j/dy
        // without dividing. The face reached later is the one the ball came through.
        if (dx > 0 && dy > 0) {
            // ball was travelling right and down
            int i = posX - cx, j = posY - cy, a = i * dy, b = dx * j;
            // The centre was already past the top edge, so it can only have entered through the
            // left face.
            if (j <= 0) {
                return LEFT;
            } else if (i <= 0) {
                return TOP;
            } else if (a > b) {
                return LEFT;
            } else if (a < b) {
                return TOP;
            } else {
                return TOP_LEFT;
            }
        }

        if (dx > 0 && dy < 0) {
            // ball was travelling right and up
            int i = posX - cx, j = cy - (posY + height);
            // Negating dy keeps both the distance and the speed positive, so the same comparison
            // as the first quadrant applies.
            int a = i * -dy, b = dx * j;
            if (j <= 0) {
                return LEFT;
            } else if (i <= 0) {
                return BOTTOM;
            } else if (a > b) {
                return LEFT;
            } else if (a < b) {
                return BOTTOM;
            } else {
                return BOTTOM_LEFT;
            }
        }

        if (dx < 0 && dy < 0) {
            // ball was travelling left and up
            int i = cx - (posX + width), j = cy - (posY + height);
            int a = i * -dy, b = -dx * j;
            if (j <= 0) {
                return RIGHT;
            } else if (i <= 0) {
                return BOTTOM;
            } else if (a > b) {
                return RIGHT;
            } else if (a < b) {
                return BOTTOM;
            } else {
                return BOTTOM_RIGHT;
            }
        }

        if (dx < 0 && dy > 0) {
            // ball was travelling left and down
            int i = cx - (posX + width), j = posY - cy;
            int a = i * dy, b = -dx * j;
            if (j <= 0) {
                return RIGHT;
            } else if (i <= 0) {
                return TOP;
            } else if (a > b) {
                return RIGHT;
            } else if (a < b) {
                return TOP;
            } else {
                return TOP_RIGHT;
            }
        }

        // travelling horizontally
        return 0;
    }

    /**
     * Bounces the ball from the appropriate sides of the brick, unless the
     * ball is a type 2 ball and the brick has already taken more than its
     * maximum hits.
     *
     * @param ball the ball to bounce
     * @return true if the brick is destroyed, false otherwise.
     */
    boolean bounce(Ball ball) {
        int dx, dy, x, y;
        // hits is the count already raised by hitByBall. A type 2 ball keeps its path through a
        // brick that has taken more than maxHits. Every other ball always bounces.
        if (ball.getType() != 2 || hits <= maxHits) {
            switch (bounceSide(ball)) {
                case BOTTOM:
                    x = ball.getX();
                    y = posY + height;
                    dx = ball.getDx();
                    dy = -ball.getDy();
                    break;
                case RIGHT:
                    x = posX + width;
                    y = ball.getY();
                    dx = -ball.getDx();
                    dy = ball.getDy();
                    break;
                case TOP:
                    x = ball.getX();
                    y = posY - ball.getWidth();
                    dx = ball.getDx();
                    dy = -ball.getDy();
                    break;
                case LEFT:
                    x = posX - ball.getWidth();
                    y = ball.getY();
                    dx = -ball.getDx();
                    dy = ball.getDy();
                    break;
                case BOTTOM_RIGHT:
                    x = posX + width;
                    y = posY + height;
                    dx = -ball.getDx();
                    dy = -ball.getDy();
                    break;
                case BOTTOM_LEFT:
                    x = posX - ball.getWidth();
                    y = posY + height;
                    dx = -ball.getDx();
                    dy = -ball.getDy();
                    break;
                case TOP_RIGHT:
                    x = posX + width;
                    y = posY - ball.getWidth();
                    dx = -ball.getDx();
                    dy = -ball.getDy();
                    break;
                case TOP_LEFT:
                    x = posX - ball.getWidth();
                    y = posY - ball.getWidth();
                    dx = -ball.getDx();
                    dy = -ball.getDy();
                    break;
                // Code 0 means a horizontal move with dy 0. Such a ball is halted where it is.
                default: // ball stops
                    x = ball.getX();
                    y = ball.getY();
                    dx = 0;
                    dy = 0;
                    break;
            }
            // The new speed and the position just outside the struck face are applied together, so
            // the ball starts its next move clear of the brick.
            ball.setDx(dx);
            ball.setDy(dy);
            ball.setX(x);
            ball.setY(y);
        }
        // Same rule as checkDestroyed: the brick goes once hits passes maxHits, whether or not the
        // ball bounced.
        if (this.hits > this.maxHits) {
            if (this.dropsBonus) {
                BouncingSprite b = new BouncingSprite(game, this.type, posX, posY, 0, game.playHeight);
                game.addBonus(b);
            }
            destroy();
            return true;
        }
        return false;
    }

    /**
     * For hits that do not bounce anything, such as projectiles. It returns true only on the call
     * that destroys the brick.
     */
    boolean checkDestroyed()
    {
        if (this.hits > this.maxHits) {
            if (dropsBonus) {
                BouncingSprite b = new BouncingSprite(game, type, posX, posY, 0, game.playHeight);
                game.addBonus(b);
            }
            destroy();
            return true;
        }
        return false;
    }
    void destroy() {
        this.alive = false;
        // The spark is placed at the brick's centre because Spark draws its image centred on its
        // position.
        Spark spark = new Spark(game, posX + width/2, posY + height/2);
        game.addEffect(spark);
    }

    /**
     * Tests whether two rectangles overlap.
     *
     * @param x the x coordinate of the top-left corner of the first rectangle
     * @param y the y coordinate of the top-left corner of the first rectangle
     * @param width the width of the first rectangle
     * @param height the height of the first rectangle
     * @param x1 the x coordinate of the top-left corner of the second rectangle
     * @param y1 the y coordinate of the top-left corner of the second rectangle
     * @param width1 the width of the second rectangle
     * @param height1 the height of the second rectangle
     * @return true if the rectangles' bounds coincide in area, false otherwise
     */
    private static boolean overlaps(int x, int y, int width, int height,
                                    int x1, int y1, int width1, int height1) {
        return rangesOverlap(x, width, x1, width1)
                && rangesOverlap(y, height, y1, height1);
    }

    /**
     * Tests whether two one-dimensional ranges intersect.
     *
     * @param x      the start of the first range
     * @param len    the length of the first range
     * @param x1     the start of the second range
     * @param len1   the length of the second range
     * @return true if the ranges overlap
     */
    private static boolean rangesOverlap(int x, int len, int x1, int len1) {
        // The test is inclusive, so ranges that only touch count as overlapping: x=0, len=10 and
        // x1=10 gives true. Lengths are taken as non-negative.
        return (x <= x1) ? x + len >= x1 : x <= x1 + len1;
    }

}
