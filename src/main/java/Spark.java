/*
 * Short explosion effect centred on a point. advance adds one to its age on each call, and paint
 * chooses the image from that age: explosion2 for ages 0 to 2 and 5 to 6, and explosion3 for ages
 * 3 to 4.
 */
import javax.microedition.lcdui.Graphics;

class Spark extends ListItem {
    private final BlockBreakerGame game;

    private int posX, posY;
    private int age;
    private boolean alive;

    Spark(BlockBreakerGame game, int posX, int posY) {
        this.game = game;
        this.posX = posX;
        this.posY = posY;
        this.age = 0;
        this.alive = true;
    }

    public void advance() {
        age++;
    }

    boolean isAlive() {
        return this.alive;
    }

    public void paint(Graphics g) {
        int mode = Graphics.HCENTER | Graphics.VCENTER;
        // Death is decided in paint, not in advance: at age 7 paint draws nothing and marks the
        // spark dead.
        if (age > 6) {
            alive = false;
        } else if (age > 4) {
            g.drawImage(game.explosion2Image, posX, posY, mode);
        } else if (age > 2) {
            g.drawImage(game.explosion3Image, posX, posY, mode);
        } else {
            g.drawImage(game.explosion2Image, posX, posY, mode);
        }
    }
}
