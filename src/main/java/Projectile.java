/*
 * Models a bullet moving in a straight line, drawn with the game's bullet image. Each move adds a
 * fixed step to each axis and marks the bullet dead once a step would leave its bounds. paint
 * draws it only while it is alive, and kill ends it early.
 */
import javax.microedition.lcdui.Graphics;

class Projectile extends ListItem {
    protected final BlockBreakerGame game;
    protected final int minY;
    protected final int maxY;
    protected final int minX;
    protected final int maxX;
    protected int x, y;
    protected final int dx, dy;
    protected int width, height;
    protected boolean alive;

    Projectile(BlockBreakerGame game, int posX, int posY, int minX, int maxX, int minY, int maxY, int dX, int dY) {
        this.game = game;
        this.minY = minY;
        this.minX = minX;
        this.maxY = maxY;
        this.maxX = maxX;
        // The size comes from the bullet image, so hit tests against bricks use the drawn area.
        this.width = game.bulletImage.getWidth();
        this.height = game.bulletImage.getHeight();
        this.x = posX;
        this.y = posY;
        this.dx = dX;
        this.dy = dY;
        this.alive = true;
    }

    void move() {
        if (alive) {
            // The bounds are exclusive, so a step landing exactly on minX or maxX also kills the
            // bullet. A failed x step still lets y move in the same call.
            if (x + dx < maxX && x + dx > minX) {
                x += dx;
            } else {
                alive = false;
            }
            if (y + dy < maxY && y + dy > minY) {
                y += dy;
            } else {
                alive = false;
            }
        }
    }

    void paint(Graphics g) {
        if (alive) {
            int mode = Graphics.TOP | Graphics.LEFT;
            g.drawImage(game.bulletImage, x, y, mode);

        }
    }

    void kill() {
        alive = false;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    public boolean isAlive() {
        return alive;
    }
}
