/*
 * Runs a single-screen brick-breaking game on a MIDP Canvas. A background thread ticks roughly
 * every 40 ms: it calls updateGame to move the bat, shots, sparks, bonuses and three pooled balls
 * and to resolve their hits, then repaints the canvas. Painting copies a back-buffer prepared by
 * renderBackground and draws the sprites. drawLevelBanner, called while painting, also drives the
 * level sequence: it detects a fresh, cleared or won level, counts the transition down and,
 * midway, rebuilds the background and bricks through resetLevel, layoutLevel and buildLevel. A
 * one-second clock kept in drawScene switches the balls off on expiry, after which updateGame
 * calls bat.loseLife. Input only sets bat flags, and startGame, stopGame, pause and resume steer
 * the loop through the gameThread and paused fields.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game logic class for the Block Breaker game.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Game loop (runs in a background thread, ~25 FPS)</li>
 *   <li>Input handling (keyPressed / keyReleased)</li>
 *   <li>Rendering of the pre-drawn background and all sprites</li>
 *   <li>Level building from character-encoded maps</li>
 *   <li>Collision detection between balls, bricks, bars, and bullets</li>
 * </ul>
 * </p>
 */
class BlockBreakerGame implements Runnable {
	// -----------------------------------------------------------------------
	// General settings
	// -----------------------------------------------------------------------
	private final int hudMargin = 5;
	/**
	 * Width of every level map row; buildLevel reads each 40-code map as five rows of this many
	 * codes, whatever brickColumns is.
	 */
	private final int gridColumns = 8;
	// -----------------------------------------------------------------------
	// Cached fonts (created once; never created inside paint())
	// -----------------------------------------------------------------------
	private static final Font hudFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Play-field width: the view width minus a 9-pixel strip on the right, where the timer bar
	 * (from viewWidth - 8) and the life icons are drawn.
	 */
	private final int boardWidth;
	public final int playHeight;
	/**
	 * The constructor caps both view sizes at 300 pixels, so on a larger screen only the top-left
	 * 300 by 300 area is used and the back-buffer stays that size.
	 */
	private final int viewWidth;
	private final int viewHeight;
	/**
	 * Set by layoutLevel from brick1Image's size; brickColumns never exceeds gridColumns, and
	 * brickRows is four or five once buildLevel has run.
	 */
	private int brickColumns;
	private int brickRows;
	/**
	 * Seconds left on the level clock: 30 for difficulty 1, otherwise 60; drawScene counts it down
	 * once per second and refills it on reaching zero.
	 */
	public int timeLeft;
	/**
	 * Frame counter for the time-over badge; 40 means idle, drawScene sets it to 0 when the clock
	 * runs out, and drawLevelBanner counts it back up to 40.
	 */
	private int timeOverTimer = 40;
	/**
	 * Raised through setLevelWon; it starts a transition with the goal overlay and also holds the
	 * clock still.
	 */
	private boolean levelWon = false;

	private final Rebounce gameListener;
	private final Strings strings;
	private final Canvas canvas;

	public Bat bat;

	// Images
	public Image brick1Image;
	public Image brick2Image;
	public Image spacerImage1;
	public Image brick3Image;
	public Image brick4Image;
	public Image brick5Image;
	public Image brick6Image;
	public Image brick7Image;
	public Image brick8Image;
	public Image brick9Image;
	public Image brick77Image;
	public Image spacerImage2;
	public Image brick10Image;
	public Image brick11Image;
	public Image brick12Image;
	public Image brick13Image;
	public Image spacerImage3;
	public Image bulletImage;
	public Image explosion2Image;
	public Image explosion3Image;
	public Image bonusBallImage;
	public Image bonusLongImage;
	public Image bonusSmallImage;
	public Image bonusFastImage;
	public Image bonusMultiImage;
	public Image bonusGunImage;
	private Image goalImage;
	private Image levelClearedImage;
	private Image timeOverImage;
	private boolean allBricksCleared;
	public Image ballImage;
	public Image fireballImage;
	private Image batScaleImage;
	public int barWidth;
	public int barHeight;
	public int barLeft;
	/**
	 * True from the moment drawLevelBanner increments level until the rebuild at transition frame
	 * 45; while set, an empty ball set costs no life.
	 */
	public boolean levelAdvancing = false;

	private static final Random random = new Random();

	public int level = 1;

	private ItemList shots = new ItemList();
	private ItemList effects = new ItemList();
	private ItemList bonuses = new ItemList();
	private ItemList bricks = new ItemList();

	private final SoundBase sound;
	/**
	 * frameCount is raised by each drawScene call and copied into fps once a second, on the same
	 * check that ticks the level clock.
	 */
	private int frameCount = 0;
	private long lastFpsTime = 0L;
	private int fps = 0;

	/**
	 * Identity of the thread allowed to run the loop; run exits once this no longer matches its
	 * own thread, which is how stopGame, or a second startGame, ends an older loop.
	 */
	private volatile Thread gameThread = null;
	/**
	 * Becomes true on the first tick with the canvas shown, so a canvas hidden before the game
	 * ever ran does not trigger pause.
	 */
	private boolean started = false;
	private volatile boolean paused = false;

	private boolean gameOver = false;
	private int gameOverTicks = 0;
	private int score = 0;
	/**
	 * levelTransition and transitionTimer drive the banner sequence in drawLevelBanner; the timer
	 * starts at 120 (69 for level 1) and drops by one per painted frame.
	 */
	private boolean levelTransition = false;
	private int transitionTimer = 0;

	public final Vector balls = new Vector();
	/**
	 * True only before the first transition, so the opening LEVEL 1 banner shows without
	 * incrementing level.
	 */
	private boolean newLevel;
	public int ballSpeed;

	public boolean autoFireEnabled;
	public boolean soundEnabled;
	public boolean vibrationEnabled;
	public int difficulty;

	private int warmupTicks = 187;
	private Image backBuffer;

	/**
	 * Creates the game, loads images, sizes the screen layout, and builds the
	 * three balls and the player bar.
	 *
	 * @param gameListener  callback for game-state changes
	 * @param strings       localized string table
	 * @param sound         audio manager
	 * @param canvas        target drawing surface
	 */
	BlockBreakerGame(Rebounce gameListener, Strings strings,
			SoundBase sound, Canvas canvas) {
		// The option fields are public and read at each use, so changing them after construction
		// takes effect on the next tick or frame.
		this.gameListener = gameListener;
		this.strings = strings;
		this.canvas = canvas;
		this.sound = sound;
		this.newLevel = true;
		this.allBricksCleared = false;
		this.autoFireEnabled = Settings.isAutoFireEnabled();
		this.soundEnabled = Settings.isSoundEnabled();
		this.vibrationEnabled = Settings.isVibrationEnabled();
		this.difficulty = Settings.getLevel();

		// Difficulty 1 gives a 30-second clock and any other value 60 seconds; drawLevelBanner and
		// drawScene refill the clock with the same pair of values.
		if (this.difficulty == 1) {
			this.timeLeft = 30;
		} else {
			this.timeLeft = 60;
		}

		// All images load in one try block, so an IOException stops at the failing file and every
		// image after it stays null; only batScaleImage is cleared explicitly.
		try {
			brick1Image = Image.createImage("/blok1.png");
			brick2Image = Image.createImage("/blok2.png");
			spacerImage1 = Image.createImage("/spacer1.png");
			brick3Image = Image.createImage("/blok3.png");
			brick4Image = Image.createImage("/blok4.png");
			goalImage = Image.createImage("/goal.png");
			levelClearedImage = Image.createImage("/levelcleared.png");
			timeOverImage = Image.createImage("/timeover.png");
			brick5Image = Image.createImage("/blok5.png");
			brick6Image = Image.createImage("/blok6.png");
			brick7Image = Image.createImage("/blok7.png");
			brick8Image = Image.createImage("/blok8.png");
			brick9Image = Image.createImage("/blok9.png");
			brick77Image = Image.createImage("/blok77.png");
			spacerImage2 = Image.createImage("/spacer2.png");
			brick10Image = Image.createImage("/blok10.png");
			brick11Image = Image.createImage("/blok11.png");
			brick12Image = Image.createImage("/blok12.png");
			brick13Image = Image.createImage("/blok13.png");
			spacerImage3 = Image.createImage("/spacer3.png");
			bulletImage = Image.createImage("/bullit.png");
			explosion2Image = Image.createImage("/expl2.png");
			explosion3Image = Image.createImage("/expl3.png");
			bonusBallImage = Image.createImage("/bonusb.png");
			bonusLongImage = Image.createImage("/bonusl.png");
			bonusSmallImage = Image.createImage("/bonuss.png");
			bonusFastImage = Image.createImage("/bonusf.png");
			bonusMultiImage = Image.createImage("/bonusm.png");
			bonusGunImage = Image.createImage("/bonusg.png");
			ballImage = Image.createImage("/ball.png");
			fireballImage = Image.createImage("/fireball.png");
			batScaleImage = Image.createImage("/batscale.png");
		} catch (IOException e) {
			batScaleImage = null;
		}

		// Example: a 176 by 208 canvas gives viewWidth 176, viewHeight 208 and boardWidth 167, and
		// because 208 is over 160 the base ball speed becomes 40.
		this.viewWidth = canvas.getWidth() < 300 ? canvas.getWidth() : 300;
		this.viewHeight = canvas.getHeight() < 300 ? canvas.getHeight() : 300;
		this.boardWidth = viewWidth - 9;
		this.playHeight = viewHeight;
		this.ballSpeed = 20;

		if (this.playHeight >= 100) {
			this.ballSpeed = 30;
		}
		if (this.playHeight > 160) {
			this.ballSpeed = 40;
		}

		// The bat is built before the balls because each ball starts centred on the bat's x and 10
		// pixels above its y.
		this.bat = new Bat(this, 3, 0, 0, this.boardWidth, this.playHeight);

		// Three balls are created here and only slot 0 starts active; splitBalls and resetLevel
		// switch these same slots on and off rather than creating balls.
		for (int i = 0; i < 3; i++) {
			Ball ball = new Ball(this,
					bat.getX() + bat.getWidth() / 2,
					bat.getY() - 10, 2, this.boardWidth, 0,
					this.playHeight, 0, 0);
			ball.setLimits((short) this.ballSpeed, (short) this.ballSpeed);
			if (i == 0) {
				ball.setActive(true);
			} else {
				ball.setActive(false);
			}
			this.balls.addElement(ball);
		}

		// The back-buffer matches the capped view size; renderBackground paints it here and again
		// at each level change, and resetLevel then places the bat and ball and builds level 1's
		// bricks.
		backBuffer = Image.createImage(viewWidth, viewHeight);
		renderBackground();
		resetLevel();
	}

	/**
	 * drawLevelBanner picks this up on the next painted frame, advances level and starts a
	 * transition with the goal overlay.
	 */
	public void setLevelWon() {
		this.levelWon = true;
	}

	/**
	 * Fills the current grid with bricks using the character-to-brick mapping.
	 * Rows are raised to at least four and the layout is centered horizontally.
	 *
	 * @param blocks  flat char array; each element is a brick-type code
	 *                 ('a'-'f' for bricks of type 1-6, 'k'-'p' for the
	 *                 same types with the flag set)
	 */
	void buildLevel(char[] blocks) {
		// Bricks start two pixels below the top. Fewer than four rows are raised to four, and
		// layoutLevel caps rows at five, so brickRows is four or five from here on.
		int topOffset = 2;

		if (brickRows < 4) {
			brickRows = 4;
			topOffset = 2;
		}

		// Every brick is placed on a grid cell of brick1Image's width and height.
		int brickWidth = brick1Image.getWidth();
		int brickHeight = brick1Image.getHeight();
		int columns = brickColumns;
		// Centres the grid on the board. Example: boardWidth 167 and 20-pixel bricks in 8 columns
		// leave 7 spare pixels, so left is 3.
		int left = (boardWidth - (columns * brickWidth)) / 2;


		for (int row = 0; row < brickRows; row++) {
			int col = 0;
			int pad = 5 - brickRows;
			int center = (brickRows - pad) / 2;
			// With five rows pad is 0 and map rows are read one to one. With four rows pad is 1
			// and center is 1, so screen rows 0, 1, 2 and 3 read map rows 0, 1, 3 and 4, and map
			// row 2 is skipped while the screen rows stay adjacent.
			int rowIndex = (pad > 0) ? (row > center ? row + pad : row) : row;

			for (int c = 0; c < brickColumns; c++) {
				// Columns are mapped the same way. With 8 columns pad is 0. With 6 columns pad is
				// 2 and center is 2, so screen columns 0 to 5 read map columns 0, 1, 4, 5, 6 and
				// 7. With 5 columns pad is 3 and center is 1, so they read map columns 0, 4, 5, 6
				// and 7.
				pad = gridColumns - brickColumns;
				center = (brickColumns - pad) / 2;
				// Map rows are gridColumns wide. The pad == 0 branch uses brickColumns as the
				// stride, which is the same because pad is 0 only when brickColumns equals
				// gridColumns.
				char code = (pad > 0)
					? (c >= center
						? blocks[(rowIndex * gridColumns) + c + pad]
						: blocks[(rowIndex * gridColumns) + c])
					: blocks[(rowIndex * brickColumns) + c];

				// Codes 'a' to 'f' give brick types 1 to 6 with the flag argument false, and 'k'
				// to 'p' give the same types with it true; any other code, such as '.', leaves the
				// cell empty.
				switch (code) {
				case 'a': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 1, false, (short) 1);
					addBrick(b);
					break;
				}
				case 'b': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 2, false, (short) 1);
					addBrick(b);
					break;
				}
				case 'c': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 3, false, (short) 1);
					addBrick(b);
					break;
				}
				case 'd': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 4, false, (short) 1);
					addBrick(b);
					break;
				}
				case 'e': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 5, false, (short) 1);
					addBrick(b);
					break;
				}
				case 'f': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 6, false, (short) 1);
					addBrick(b);
					break;
				}
				case 'k': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 1, true, (short) 1);
					addBrick(b);
					break;
				}
				case 'l': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 2, true, (short) 1);
					addBrick(b);
					break;
				}
				case 'm': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 3, true, (short) 1);
					addBrick(b);
					break;
				}
				case 'n': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 4, true, (short) 1);
					addBrick(b);
					break;
				}
				case 'o': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 5, true, (short) 1);
					addBrick(b);
					break;
				}
				case 'p': {
					Brick b = new Brick(this,
						left + (brickWidth * col),
						topOffset + (brickHeight * row));
					b.setType((short) 6, true, (short) 1);
					addBrick(b);
					break;
				}
				default:
					break;
				}
				// col advances for empty cells too, so a '.' leaves a one-brick gap on screen.
				col++;
			}
		}
	}

	/**
	 * Computes the grid dimensions (columns/rows) for the current level
	 * and launches the level build.
	 */
	void layoutLevel() {
		// Example: a 167-pixel board with 20-pixel bricks gives 8 columns, while a 128-pixel
		// canvas (board 119) gives 5.
		brickColumns = boardWidth / brick1Image.getWidth();
		if (brickColumns > gridColumns) {
			brickColumns = gridColumns;
		}
		// Bricks fill about the upper half of the field. Example: playHeight 208 and 12-pixel
		// bricks give (104 + 3) / 12 = 8, capped to 5.
		brickRows = ((playHeight / 2) + 3) / brick1Image.getHeight();
		if (brickRows > 5) {
			brickRows = Math.min(brickRows, 5);
		}
		// Levels repeat the nine maps: cycle is the level reduced into 1..9 and iterations counts
		// the completed rounds, so level 12 gives cycle 3 and iterations 1. A level below 1 would
		// match no map.
		int cycle = this.level;
		int iterations = 0;
		while (cycle > 9) {
			cycle -= 9;
			iterations += 1;
		}
		// Each completed round of nine levels raises all three balls' limits by 10; with a base
		// speed of 40, level 12 uses 50.
		for (int i = 0; i < 3; i++) {
			((Ball) balls.elementAt(i)).setLimits(
					(short) (this.ballSpeed + iterations * 10),
					(short) (this.ballSpeed + iterations * 10));
		}

		// Each map is five rows of eight codes, read by buildLevel as its row and column mapping
		// describes; the first row of each map is empty.
		if (cycle == 1) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'a', 'a', '.', '.', '.', '.', 'a', 'a',
				'a', 'k', 'a', 'a', 'a', 'a', 'm', 'a',
				'a', 'b', 'a', 'b', 'a', 'b', 'a', 'b',
				'.', '.', '.', '.', '.', '.', '.', '.',
			});
		} else if (cycle == 2) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'c', 'c', '.', '.', '.', '.', 'c', 'c',
				'c', 'n', 'c', 'c', 'c', 'c', 'o', 'c',
				'c', 'b', 'c', 'b', 'c', 'b', 'c', 'b',
				'c', 'c', 'c', 'c', 'c', 'c', 'c', 'c',
			});
		} else if (cycle == 3) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'd', 'd', '.', '.', '.', '.', 'd', 'd',
				'd', 'p', 'd', 'd', 'd', 'd', 'l', 'd',
				'd', 'b', 'd', 'd', 'd', 'b', 'd', 'd',
				'd', '.', 'd', '.', 'd', '.', 'd', '.',
			});
		} else if (cycle == 4) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'e', 'e', '.', '.', '.', '.', 'e', 'e',
				'e', 'k', 'e', 'e', 'e', 'e', 'n', 'e',
				'b', 'e', 'b', 'e', 'b', 'e', 'b', 'e',
				'e', 'e', 'e', 'e', 'e', 'e', 'e', 'e',
			});
		} else if (cycle == 5) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'f', 'f', '.', '.', '.', '.', 'f', 'f',
				'f', 'm', 'f', 'f', 'f', 'f', 'o', 'f',
				'f', 'b', 'f', 'f', 'f', 'f', 'b', 'f',
				'.', 'f', '.', 'f', 'f', '.', 'f', '.',
			});
		} else if (cycle == 6) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'a', 'a', '.', '.', '.', '.', 'c', 'c',
				'l', 'a', 'c', 'd', 'd', 'c', 'a', 'l',
				'a', 'b', 'c', 'd', 'e', 'f', 'a', 'b',
				'.', '.', '.', '.', '.', '.', '.', '.',
			});
		} else if (cycle == 7) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'b', 'b', '.', '.', '.', '.', 'b', 'b',
				'c', 'p', 'c', 'n', 'c', 'c', 'm', 'c',
				'd', 'd', 'd', 'd', 'd', 'd', 'd', 'd',
				'.', '.', 'd', '.', '.', 'd', '.', '.',
			});
		} else if (cycle == 8) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'e', 'e', '.', '.', '.', '.', 'e', 'e',
				'f', 'k', 'f', 'b', 'b', 'f', 'p', 'f',
				'e', 'e', 'e', 'e', 'e', 'e', 'e', 'e',
				'.', '.', '.', '.', '.', '.', '.', '.',
			});
		} else if (cycle == 9) {
			buildLevel(new char[] {
				'.', '.', '.', '.', '.', '.', '.', '.',
				'a', 'b', '.', '.', '.', '.', 'a', 'b',
				'c', 'd', 'l', 'e', 'f', 'a', 'm', 'b',
				'b', 'b', 'b', 'b', 'b', 'b', 'b', 'b',
				'a', 'o', 'a', 'a', 'a', 'a', 'k', 'a',
			});
		}
	}

	/** Enables or disables a specific ball. */
	void setBallActive(short ballIndex, boolean enabled) {
		((Ball) balls.elementAt(ballIndex)).setActive(enabled);
	}

	/** Sets the velocity applied to a specific ball. */
	void setBallSpeed(short ballIndex, int dx, int dy) {
		// ballIndex must be 0, 1 or 2 here and in the accessors around it; Vector.elementAt throws
		// ArrayIndexOutOfBoundsException for any other index.
		Ball b = (Ball) balls.elementAt(ballIndex);
		b.setDx(dx);
		b.setDy(dy);
	}

	/** Teleports a specific ball to a new pixel location. */
	void setBallPosition(short ballIndex, int x, int y) {
		Ball b = (Ball) balls.elementAt(ballIndex);
		b.setX(x);
		b.setY(y);
	}

	int getBallX(short ballIndex) {
		return ((Ball) balls.elementAt(ballIndex)).getX();
	}

	boolean isBallActive(short ballIndex) {
		return ((Ball) balls.elementAt(ballIndex)).isActive();
	}

	int getBallDy(short ballIndex) {
		return ((Ball) balls.elementAt(ballIndex)).getDy();
	}

	/**
	 * Clears bricks, bonuses, and bullets; repositions the player bar and
	 * activates only the center ball.
	 */
	void resetLevel() {
		// Each list is emptied the same way: hold the current node, step to its successor, then
		// remove the held node, so the walk has already moved on before a removal.
		Brick brick = (Brick) this.bricks.first();
		Brick nextBrick = null;
		while (brick != null) {
			nextBrick = brick;
			brick = (Brick) this.bricks.next(brick);
			this.bricks.remove(nextBrick);
		}
		BouncingSprite bonus = (BouncingSprite) this.bonuses.first();
		BouncingSprite nextBonus = null;
		while (bonus != null) {
			nextBonus = bonus;
			bonus = (BouncingSprite) this.bonuses.next(bonus);
			this.bonuses.remove(nextBonus);
		}
		Projectile shot = (Projectile) this.shots.first();
		Projectile nextShot = null;
		while (shot != null) {
			nextShot = shot;
			shot = (Projectile) this.shots.next(shot);
			this.shots.remove(nextShot);
		}
		// After the bat resets, ball 0 is parked 4 pixels above it and 3 pixels left of its centre
		// with zero velocity, and balls 1 and 2 are switched off; layoutLevel then rebuilds the
		// bricks for the current level.
		bat.reset();
		this.setBallActive((short) 0, true);
		this.setBallActive((short) 1, false);
		this.setBallActive((short) 2, false);
		this.setBallPosition((short) 0,
			bat.getX() + bat.getWidth() / 2 - 3,
			bat.getY() - 4);
		this.setBallSpeed((short) 0, 0, 0);
		layoutLevel();
	}

	void setBallType(short mode) {
		((Ball) balls.elementAt(0)).setType(mode);
		((Ball) balls.elementAt(1)).setType(mode);
		((Ball) balls.elementAt(2)).setType(mode);
	}

	/**
	 * Reactivates any ball slot that is currently inactive by copying
	 * state from an active sibling.
	 */
	void splitBalls() {
		// The first loop keeps the state of the last active ball in index order; if none is
		// active, the revived balls get position, speed and type zero. Example: with only ball 0
		// active at dx 5, ball 1 leaves with dx -5 and ball 2 with dx 15, both with ball 0's dy.
		int srcDx = 0;
		int srcDy = 0;
		int srcX = 0;
		int srcY = 0;
		short srcType = 0;
		for (int i = 0; i < 3; i++) {
			Ball ball = (Ball) this.balls.elementAt(i);
			if (ball.isActive()) {
				srcDx = ball.getDx();
				srcDy = ball.getDy();
				srcX = ball.getX();
				srcY = ball.getY();
				srcType = ball.getType();
			}
		}
		boolean firstInactive = false;
		for (int i = 0; i < 3; i++) {
			Ball ball = (Ball) this.balls.elementAt(i);
			if (!ball.isActive()) {
				ball.setActive(true);
				ball.setX(srcX);
				ball.setY(srcY);
				ball.setDy(srcDy);
				ball.setType(srcType);
				if (!firstInactive) {
					ball.setDx(srcDx - 10);
					firstInactive = true;
				} else {
					ball.setDx(srcDx + 10);
				}
			}
		}
	}

	/** Aims every active ball from the bat. */
	void aimBallsFromBat() {
		for (int i = 0; i < 3; i++) {
			Ball ball = (Ball) this.balls.elementAt(i);
			if (ball.isActive()) {
				ball.aimFromPaddle(bat);
			}
		}
	}

	/**
	 * Runs once per painted frame, not per tick, and changes game state: it detects the end of a
	 * level, advances level, counts the transition down, rebuilds the level midway, runs the
	 * time-over badge and can set gameOver.
	 */
	private void drawLevelBanner(Graphics g) {
		// The scan stops at the first live brick. Removed bricks are no longer in the list, so an
		// empty list counts as cleared.
		this.allBricksCleared = true;
		for (Brick brick = (Brick) this.bricks.first(); brick != null
				&& allBricksCleared; brick = (Brick) this.bricks.next(brick)) {
			if (brick.isAlive()) {
				this.allBricksCleared = false;
			}
		}
		// Example: after the last brick on level 2 falls, level becomes 3, levelAdvancing is set
		// and the timer starts at 120. On the very first frame newLevel is set instead, so level
		// stays 1 and the timer starts at 69.
		if (!this.levelTransition
				&& (this.allBricksCleared || this.newLevel || this.levelWon)) {
			if (!this.newLevel) {
				this.level += 1;
				this.levelAdvancing = true;
			}
			this.newLevel = false;
			this.levelTransition = true;
			if (this.level == 1) {
				this.transitionTimer = 69;
			} else {
				this.transitionTimer = 120;
			}
			System.gc();
		}
		if (this.levelTransition) {
			// Frame 119 is reached only from a start at 120, so level 1's opening transition plays
			// no alert.
			this.transitionTimer -= 1;
			if (this.transitionTimer == 119) {
				if (this.soundEnabled) {
					this.sound.playAlert();
				}
			}
			// On frames 119 to 70 the goal overlay is shown when levelWon is set, otherwise the
			// cleared overlay. The windows 114-119, 104-109, 94-99, 84-89 and 74-79 show it for
			// six frames and hide it for four, five flashes in all.
			if (this.transitionTimer < 120 && this.transitionTimer > 69) {
				if (this.levelWon) {
					// Flashing "GOAL" overlay
					int centerY = this.viewHeight / 2;
					int centerX = this.viewWidth / 2;
					int flags = Graphics.HCENTER | Graphics.VCENTER;
					if ((this.transitionTimer > 113
							&& this.transitionTimer < 120)
							|| (this.transitionTimer > 103
									&& this.transitionTimer < 110)
							|| (this.transitionTimer > 93
									&& this.transitionTimer < 100)
							|| (this.transitionTimer > 83
									&& this.transitionTimer < 90)
							|| (this.transitionTimer > 73
									&& this.transitionTimer < 80)) {
						g.drawImage(this.goalImage, centerX, centerY, flags);
					}
				} else if (this.allBricksCleared) {
					// Flashing "LEVEL CLEARED" overlay.
					int centerY = this.viewHeight / 2;
					int centerX = this.viewWidth / 2;
					int flags = Graphics.HCENTER | Graphics.VCENTER;
					if ((this.transitionTimer > 113
							&& this.transitionTimer < 120)
							|| (this.transitionTimer > 103
									&& this.transitionTimer < 110)
							|| (this.transitionTimer > 93
									&& this.transitionTimer < 100)
							|| (this.transitionTimer > 83
									&& this.transitionTimer < 90)
							|| (this.transitionTimer > 73
									&& this.transitionTimer < 80)) {
						g.drawImage(this.levelClearedImage, centerX, centerY,
							flags);
					}
				}
			}
			// Frames 69 to 41 blank the whole view to black and print LEVEL with the current
			// number, covering everything drawn earlier in the frame.
			if (this.transitionTimer < 70 && this.transitionTimer > 40) {
				// "LEVEL N" splash
				int centerY = this.playHeight / 2;
				int centerX = this.boardWidth / 2;
				int flags = Graphics.TOP | Graphics.HCENTER;
				StringBuffer levelLabel = new StringBuffer("LEVEL ");
				levelLabel.append(this.level);
				g.setColor(0);
				g.fillRect(0, 0, this.viewWidth, this.viewHeight);
				g.setColor(0xFFFFFF);
				g.drawString(levelLabel.toString(), centerX, centerY, flags);
				levelLabel = null;
				// At frame 45 the clock is refilled and levelAdvancing cleared. Above level 1, the
				// background for the new level % 3 look is drawn and resetLevel rebuilds bricks,
				// bat and ball behind the splash; level 1 was already built by the constructor.
				if (this.transitionTimer == 45) {
					if (this.difficulty == 1) {
						this.timeLeft = 30;
					} else {
						this.timeLeft = 60;
					}
					this.levelAdvancing = false;
					if (this.level > 1) {
						renderBackground();
						resetLevel();
					}
				}
			}
			// Frames 40 to 1 show play again. At 0 the transition ends and levelWon is cleared, so
			// a new transition can start only from then.
			if (this.transitionTimer == 0) {
				this.levelTransition = false;
				this.levelWon = false;
			}
		}
		if (this.timeOverTimer < 40) {
			this.timeOverTimer += 1;
			int centerY = this.playHeight / 2;
			// Example: after the clock runs out, timeOverTimer goes from 1 to 40 over 40 frames.
			// The badge shows 25 pixels above the middle at 4-9, 14-19, 24-29 and 34-39, and at 39
			// a bat with no lives ends the game.
			int centerX = this.boardWidth / 2;
			// Flash "TIME OVER" badge 4 times
			if ((this.timeOverTimer > 3 && this.timeOverTimer < 10)
					|| (this.timeOverTimer > 13 && this.timeOverTimer < 20)
					|| (this.timeOverTimer > 23 && this.timeOverTimer < 30)
					|| (this.timeOverTimer > 33 && this.timeOverTimer < 40)) {
				int flags = Graphics.TOP | Graphics.HCENTER;
				g.drawImage(this.timeOverImage, centerX, centerY - 25, flags);
			}
			// This is the only place where a time-over leads to game over; a loss by dropped balls
			// is handled in updateGame.
			if (this.timeOverTimer == 39) {
				if (this.bat.getLives() == 0) {
					this.gameOver = true;
				}
			}
		}
	}

	/**
	 * Advances the game by one tick. Called from run() every ~40 ms.
	 * Update order: bat → shots → sparks → bonuses → balls →
	 * ball-vs-brick → bullet-vs-brick → life check.
	 */
	private void updateGame() {
		// Once gameOver is set, only the game-over countdown runs: 750 ticks, about 30 seconds at
		// 40 ms, with the goal sound at tick 25, then stopGame ends the loop.
		if (this.gameOver) {
			if (this.gameOverTicks < 750) {
				this.gameOverTicks += 1;
				if (this.soundEnabled) {
					if (this.gameOverTicks == 25) {
						this.sound.playGoal(true);
					}
				}
			} else {
				stopGame();
			}
		} else {
			// With no lives left the game ends at once when no badge is running, because
			// timeOverTimer rests at 40. After a time-over it waits until the badge reaches 39.
			// gameOverTicks is zeroed so the countdown starts fresh.
			if (this.bat.getLives() == 0) {
				if (this.timeOverTimer >= 39) {
					this.gameOver = true;
				}
				this.gameOverTicks = 0;
			} else {
				if (this.warmupTicks > 0) {
					this.warmupTicks -= 1;
				}
				this.bat.update();
				// Shots, sparks and bonuses use the same walk: update the node, step to the next,
				// then remove the previous one if it died, so a removal never cuts the walk short.
				Projectile shot = (Projectile) this.shots.first();
				Projectile nextShot = null;
				while (shot != null) {
					shot.move();
					nextShot = shot;
					shot = (Projectile) this.shots.next(shot);
					if (!nextShot.isAlive()) {
						this.shots.remove(nextShot);
					}
				}
				Spark spark = (Spark) this.effects.first();
				Spark nextSpark = null;
				while (spark != null) {
					spark.advance();
					nextSpark = spark;
					spark = (Spark) this.effects.next(spark);
					if (!nextSpark.isAlive()) {
						this.effects.remove(nextSpark);
					}
				}
				BouncingSprite bonus = (BouncingSprite) this.bonuses.first();
				BouncingSprite nextBonus = null;
				while (bonus != null) {
					// A bonus the bat catches is stopped and its kind passed to bat.setState; any
					// bonus is dropped from the list once isMoving reports false after its move.
					if (bat.collideItem(bonus)) {
						bonus.stop();
						bat.setState(bonus.getKind());
					}
					bonus.move();
					nextBonus = bonus;
					bonus = (BouncingSprite) this.bonuses.next(bonus);
					if (!nextBonus.isMoving()) {
						this.bonuses.remove(nextBonus);
					}
				}
				for (int i = 0; i < this.balls.size(); i++) {
					Ball ball = (Ball) this.balls.elementAt(i);
					if (ball.isActive()) {
						ball.move();
						// Only a ball still alive after moving is tested against the bat;
						// bounceOffPaddle is told whether the bat is in state 3.
						if (ball.isAlive()
								&& this.bat.collideBall(ball)) {
							boolean isLaunch = this.bat.getState() == 3;
							ball.bounceOffPaddle(bat, isLaunch);
							// The bounce sound plays only when the ball leaves with a nonzero
							// vertical speed and the bat is not in state 3.
							if (ball.getDy() != 0) {
								if (this.bat.getState() == 3) {
									isLaunch = true;
								} else {
									isLaunch = false;
								}
								if (!isLaunch) {
									if (this.soundEnabled) {
										this.sound.playLose();
									}
								}
							}
						}
					}
				}
				// Each active ball walks the bricks from the list head. The walk ends after the
				// first hit or at the first brick that is not alive, so a ball bounces off at most
				// one brick per tick. Dead bricks it passes are removed.
				for (int i = 0; i < this.balls.size(); i++) {
					Ball ball = (Ball) this.balls.elementAt(i);
					if (ball.isActive()) {
						boolean alreadyHit = false;
						Brick brick = (Brick) this.bricks.first();
						Brick nextBrick = null;
						while (brick != null && brick.isAlive() && !alreadyHit) {
							if (brick.hitByBall(ball)) {
								alreadyHit = true;
								if (this.soundEnabled) {
									this.sound.playLose();
								}
								// Score rises by 10 only when bounce returns true.
								if (brick.bounce(ball)) {
									this.score += 10;
								}
							}
							nextBrick = brick;
							brick = (Brick) this.bricks.next(brick);
							if (!nextBrick.isAlive()) {
								this.bricks.remove(nextBrick);
							}
						}
					}
				}
				// Each live brick is tested against the live shots. A shot that hits is killed,
				// and 10 points are added when checkDestroyed returns true. Both loops stop at the
				// first node that is not alive, like the ball walk.
				Brick brickA = (Brick) this.bricks.first();
				Brick brickB = null;
				while (brickA != null && brickA.isAlive()) {
					Projectile projectile = (Projectile) this.shots.first();
					Projectile nextProjectile = null;
					while (projectile != null && projectile.isAlive()) {
						if (brickA.hitByProjectile(projectile)) {
							if (brickA.checkDestroyed()) {
								this.score += 10;
							}
							projectile.kill();
						}
						nextProjectile = projectile;
						projectile = (Projectile) this.shots.next(projectile);
						if (!nextProjectile.isAlive()) {
							this.shots.remove(nextProjectile);
						}
					}
					brickB = brickA;
					brickA = (Brick) this.bricks.next(brickA);
					if (!brickB.isAlive()) {
						this.bricks.remove(brickB);
					}
				}
				// When no ball is active, because all were lost or the clock switched them off, a
				// life is taken unless the bat is respawning or a level change is in progress.
				int activeBalls = 0;
				for (int i = 0; i < this.balls.size(); i++) {
					if (((Ball) this.balls.elementAt(i)).isActive()) {
						activeBalls += 1;
					}
				}
				if (activeBalls == 0) {
					if (!this.bat.isRespawning()) {
						if (!levelAdvancing) {
							this.bat.loseLife();
						}
					}
				}
			}
		}
	}

	/**
	 * Releases image references and the brick list so the garbage
	 * collector can reclaim them.
	 */
	public void dispose() {
		// Call this only once the loop has stopped; paint and updateGame use bricks and bat, which
		// are null afterwards.
		brick1Image = null;
		brick2Image = null;
		spacerImage1 = null;
		brick3Image = null;
		brick4Image = null;
		goalImage = null;
		levelClearedImage = null;
		timeOverImage = null;
		brick5Image = null;
		brick6Image = null;
		brick7Image = null;
		brick8Image = null;
		brick9Image = null;
		brick77Image = null;
		spacerImage2 = null;
		brick10Image = null;
		brick11Image = null;
		brick12Image = null;
		brick13Image = null;
		spacerImage3 = null;
		bulletImage = null;
		backBuffer = null;
		explosion2Image = null;
		explosion3Image = null;
		bonusBallImage = null;
		bonusLongImage = null;
		bonusSmallImage = null;
		bonusFastImage = null;
		bonusMultiImage = null;
		bonusGunImage = null;
		ballImage = null;
		fireballImage = null;
		batScaleImage = null;

		for (int i = 0; i < balls.size(); i++) {
			Ball b = (Ball) balls.elementAt(i);
			b = null;
		}

		Brick brick;
		Brick next = null;
		brick = (Brick) bricks.first();
		while (brick != null) {
			next = brick;
			brick = (Brick) bricks.next(brick);
			bricks.remove(next);
		}
		next = null;
		brick = null;
		bricks = null;

		bat.releaseImages();
		bat = null;
	}

	/** Draws the pause hint at the bottom of the screen. */
	private void drawStatusMessage(Graphics g) {
		// The hint is centred near the bottom over a black box that extends 2 pixels beyond the
		// text on each side.
		String hint = strings.getString(Strings.PRESS_SOFTKEY);
		int stringW = hudFont.stringWidth(hint);
		int stringH = hudFont.getHeight();
		g.setColor(0);
		g.fillRect(viewWidth / 2 - stringW / 2 - 2,
			viewHeight - 14, stringW + 4, stringH + 4);
		g.setColor(0xFFFF00);
		g.drawString(hint, viewWidth / 2,
			viewHeight - 12, Graphics.TOP | Graphics.HCENTER);
		hint = null;
	}

	/** Draws the current frame, plus the game-over box once the game has ended. */
	public void paint(Graphics g) {
		// The game-over box is drawn over the last scene, with the score label followed by the
		// score.
		if (this.gameOver) {
			drawScene(g);
			drawGameOverBox(g, 0xFFFFFF,
				strings.getString(Strings.GAME_OVER),
				new StringBuffer().append(strings.getString(Strings.SCORE_LABEL))
					.append(this.score).toString());
		} else {
			drawScene(g);
		}
	}

	/**
	 * Draws one icon for each life beyond the current one, stacked upward 5 pixels apart from the
	 * bottom-right corner. Example: 3 lives draw 2 icons with bottoms at viewHeight - 4 and
	 * viewHeight - 9.
	 */
	private void drawLives(Graphics g) {
		short i = 0;
		for (i = 0; i < this.bat.getLives() - 1; i = (short) (i + 1)) {
			g.drawImage(this.batScaleImage, viewWidth - 1,
				viewHeight - 4 - i * 5, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/** Draws the pre-rendered background. */
	private void drawBackground(Graphics g) {
		// The back-buffer already holds the tiles, board and timer frame, so each frame starts
		// with one image copy instead of redrawing them.
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Renders one full frame:
	 * background → lives → bricks → sparks → bonuses → bullets → HUD → bar →
	 * balls → level banner.
	 */
	private void drawScene(Graphics g) {
		// Drawing order sets what overlaps: bricks, sparks, bonuses and shots lie under the HUD,
		// then come the bat and balls, and the level banner is drawn last over everything.
		this.frameCount += 1;
		drawBackground(g);
		drawLives(g);
		g.setColor(0);
		Brick brick = (Brick) this.bricks.first();
		while (brick != null) {
			brick.paint(g);
			brick = (Brick) this.bricks.next(brick);
		}
		Spark spark = (Spark) this.effects.first();
		while (spark != null) {
			spark.paint(g);
			spark = (Spark) this.effects.next(spark);
		}
		BouncingSprite bonus = (BouncingSprite) this.bonuses.first();
		while (bonus != null) {
			bonus.draw(g);
			bonus = (BouncingSprite) this.bonuses.next(bonus);
		}
		Projectile projectile = (Projectile) this.shots.first();
		while (projectile != null) {
			projectile.paint(g);
			projectile = (Projectile) this.shots.next(projectile);
		}
		g.setFont(hudFont);
		if (this.paused) {
			drawStatusMessage(g);
		} else {
			// The level clock runs here, in paint, so it follows wall time. It holds still while
			// paused because this branch is skipped then.
			long now = System.currentTimeMillis();
			if (now > this.lastFpsTime + 1000L) {
				this.fps = this.frameCount;
				this.frameCount = 0;
				this.lastFpsTime = now;
				// A second is taken only while the bat is not ready or is in state 3, the level is
				// neither won nor cleared, and difficulty is not 3; difficulty 3 therefore has no
				// time limit.
				if (!this.bat.isReady()
					|| this.bat.getState() == 3) {
					if (!levelWon) {
						if (!allBricksCleared) {
							if (this.difficulty != 3) {
								this.timeLeft -= 1;
							}
						}
					}
				}
			}
			// When time runs out, all three balls are switched off, the time-over badge starts and
			// the clock refills; the empty ball set then costs a life on the next updateGame.
			if (this.timeLeft == 0) {
				this.setBallActive((short) 0, false);
				this.setBallActive((short) 1, false);
				this.setBallActive((short) 2, false);
				this.timeOverTimer = 0;
				if (this.difficulty == 1) {
					this.timeLeft = 30;
				} else {
					this.timeLeft = 60;
				}
			}
			// Draw the timer bar
			if (this.difficulty == 1) {
				// The bar grows from 2 to 32 pixels as time runs out, one pixel per second with
				// difficulty 1 and one per two seconds with difficulty 2; other difficulties draw
				// no bar.
				g.fillRect(viewWidth - 8, viewHeight - 45, 8,
					30 - this.timeLeft + 2);
			} else if (this.difficulty == 2) {
				g.fillRect(viewWidth - 8, viewHeight - 45, 8,
					30 - this.timeLeft / 2 + 2);
			}
		}
		// Build the right-aligned score string (pad with leading zeros)
		String scoreLabel = "";
		// Pads the score to four digits: 7 becomes 0007, 50 becomes 0050 and 999 becomes 0999.
		// Anything above 999 is shown as is, and a negative score gets no padding.
		if (this.score > 999) {
			scoreLabel = new StringBuffer().append(scoreLabel).append("")
				.toString();
		} else {
			if (this.score > 99) {
				scoreLabel = new StringBuffer().append(scoreLabel).append("0")
					.toString();
			} else {
				if (this.score > 9) {
					scoreLabel = new StringBuffer().append(scoreLabel).append("00")
						.toString();
				} else if (this.score >= 0) {
					scoreLabel = new StringBuffer().append(scoreLabel).append("000")
						.toString();
				}
			}
		}
		scoreLabel = new StringBuffer().append(scoreLabel).append(this.score)
			.toString();
		int stringW = hudFont.stringWidth(scoreLabel);
		int stringH = hudFont.getHeight();
		g.setColor(0);
		// The black box reaches one pixel around the text, which is right-aligned 2 pixels from
		// the edge.
		g.fillRect(viewWidth - 2 - stringW - 1, 1, stringW + 2, stringH + 2);
		g.setColor(0xFFFF00);
		g.drawString(scoreLabel, viewWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
		scoreLabel = null;
		this.bat.paint(g);
		for (int i = 0; i < this.balls.size(); i++) {
			Ball ball = (Ball) this.balls.elementAt(i);
			ball.paint(g);
		}
		// No banner is drawn once the game is over, so the transition and time-over counters also
		// stop.
		if (!this.gameOver) {
			drawLevelBanner(g);
		}
	}

	/**
	 * Draws a bordered message box with three lines of text
	 * centered at the middle of the screen.
	 */
	private void drawGameOverBox(Graphics g, int bgColor,
			String line1, String line2) {
		// The box is sized to the widest of the three lines. The black fill reaches 2 pixels
		// beyond the yellow outline, and the lines sit one font height apart around the vertical
		// centre.
		g.setColor(bgColor);
		g.setFont(hudFont);
		int stringH = hudFont.getHeight();
		int centerX = viewWidth / 2;
		int flags = Graphics.TOP | Graphics.HCENTER;

		String line3 = strings.getString(
			Strings.PRESS_SOFTKEY_HINT);
		int stringW = hudFont.stringWidth(line1);
		int w2 = hudFont.stringWidth(line2);
		int w3 = hudFont.stringWidth(line3);
		if (stringW < w2) {
			stringW = w2;
		}
		if (w3 > stringW) {
			stringW = w3;
		}
		g.setColor(0);
		g.fillRect(centerX - stringW / 2 - 8,
			viewHeight / 2 - stringH - 7,
			stringW + 17, 3 * stringH + 15);
		g.setColor(0xFFFF00);
		g.drawRect(centerX - stringW / 2 - 6,
			viewHeight / 2 - stringH - 5,
			stringW + 12, 3 * stringH + 10);
		g.drawString(line1, centerX, viewHeight / 2 - stringH, flags);
		g.drawString(line2, centerX, viewHeight / 2, flags);
		g.drawString(line3, centerX, viewHeight / 2 + stringH, flags);
	}

	// Collection management helpers
	void addBrick(Brick brick) {
		// New items go to the front of their list, so the newest brick, shot, spark or bonus is
		// updated and drawn first.
		bricks.addFirst(brick);
	}

	void addShot(Projectile projectile) {
		shots.addFirst(projectile);
	}

	void addEffect(Spark spark) {
		effects.addFirst(spark);
	}

	public void addBonus(BouncingSprite bonus) {
		bonuses.addFirst(bonus);
	}

	/**
	 * Pauses the game if it is still running, then reports the game-over
	 * state and the score to the {@link Rebounce} listener.
	 */
	void reportState() {
		// A running game is paused first, so updateGame stops while the listener handles the exit;
		// a game already paused or over is reported as it is.
		if (!this.paused && !this.gameOver) {
			pause();
		}
		gameListener.leaveGame(this.gameOver, this.score);
	}

	// -----------------------------------------------------------------------
	// Input handling
	// -----------------------------------------------------------------------

	public void keyPressed(int keyCode) {
		// Any key resumes a paused game when the canvas is visible, and the same key is also
		// passed to the bat as a game action.
		if (this.paused) {
			if (canvas.isShown()) {
				resume();
			}
		}
		bat.setFlag(canvas.getGameAction(keyCode), true);
	}

	public void keyReleased(int keyCode) {
		bat.setFlag(canvas.getGameAction(keyCode), false);
	}

	/**
	 * Game loop entry point. Runs on a dedicated thread; pauses when the
	 * canvas is hidden.
	 */
	public void run() {
		// The loop ends when gameThread is replaced or cleared; an InterruptedException from wait
		// also ends it, without any message.
		Thread current = Thread.currentThread();
		try {
			this.lastFpsTime = System.currentTimeMillis();
			while (current == this.gameThread) {
				long tickStart = System.currentTimeMillis();
				if (!this.paused) {
					// Updates run only while the game is unpaused and the canvas is visible; if
					// the canvas hides after the first tick, the game pauses and its sound stops.
					if (canvas.isShown()) {
						if (!this.started) {
							this.started = true;
						}
						updateGame();
					} else {
						if (this.started) {
							pause();
						}
					}
				}
				if (canvas.isShown()) {
					canvas.repaint(
						0, 0, this.viewWidth, this.viewHeight);
					// serviceRepaints blocks until paint has run, so the state that painting
					// changes, such as the clock and level transitions, is updated between two
					// updateGame calls.
					canvas.serviceRepaints();
				}
				long elapsed = System.currentTimeMillis() - tickStart;
				// Frame pacing: a tick that took 15 ms waits 25 ms, holding 40 ms per frame (25
				// frames per second), while a slower tick only yields. wait needs this object's
				// monitor, hence the synchronized block.
				if (elapsed < 40L) {
					synchronized (this) {
						wait(40L - elapsed);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/** Starts the game loop on a new thread. */
	public synchronized void startGame() {
		// A new thread replaces gameThread, so any loop still running exits at its next check.
		this.gameThread = new Thread(this);
		this.gameThread.start();
		this.sound.resumeAll();
	}

	/** Stops the game loop. */
	public synchronized void stopGame() {
		// Clearing gameThread lets the running loop finish its current tick and exit; updateGame
		// also calls this at the end of the game-over countdown.
		this.gameThread = null;
		this.sound.stopAll();
	}

	/** Pauses the game loop and silences all sounds. */
	public void pause() {
		// The loop reads the volatile paused field at the start of each tick, so a pause takes
		// effect from the next tick and the current one may still finish.
		synchronized (this) {
			this.paused = true;
		}
		this.sound.stopAll();
	}

	/** Resumes the game loop and restarts sounds. */
	public void resume() {
		synchronized (this) {
			this.paused = false;
		}
		this.sound.resumeAll();
	}

	/**
	 * Renders the level's background tile, the board and the timer bar
	 * into the back-buffer.
	 */
	private void renderBackground() {
		System.gc();

		Image tileImage = null;
		try {
			// Picks one of three tiles by level % 3, so the look repeats every three levels:
			// levels 1, 4 and 7 use the first, 2, 5 and 8 the second, and 3, 6 and 9 the third.
			if ((this.level % 3) == 1) {
				tileImage = Image.createImage("/tile1.png");
			} else if ((this.level % 3) == 2) {
				tileImage = Image.createImage("/tile2.png");
			} else {
				tileImage = Image.createImage("/tile3.png");
			}
		} catch (IOException e) {
			tileImage = null;
		}
		int tileW = tileImage.getWidth();
		int xOffset = 0;
		int yOffset = 0;
		final int splitY = 0x20;
		int hudH = 0;

		System.gc();

		Graphics imgGraphics = backBuffer.getGraphics();

		// Tiles repeat across at their own width, but down every 32 pixels whatever their height.
		for (int x = xOffset; x < viewWidth; x += tileW) {
			for (int y = yOffset; y < viewHeight; y += splitY) {
				imgGraphics.drawImage(tileImage, x, y,
					Graphics.TOP | Graphics.LEFT);
			}
		}

		tileImage = null;

		// The board is drawn over the tiles, and the timer frame goes last at the bottom-right
		// corner, where drawScene fills the timer bar.
		drawBoard(imgGraphics);

		Image timebarImg = null;
		try {
			timebarImg = Image.createImage("/timebar.png");
		} catch (IOException e) {
			timebarImg = null;
		}
		imgGraphics.drawImage(timebarImg, viewWidth, viewHeight, Graphics.BOTTOM | Graphics.RIGHT);
		timebarImg = null;
		imgGraphics = null;
		System.gc();
	}

	/**
	 * Recomputes the bar geometry from the view size and draws the board strip and markings; the
	 * three public bar fields are rewritten on each call. Example: a 176 by 208 view gives
	 * barWidth 50, barLeft 83 - 25 = 58 and barHeight 18.
	 */
	private void drawBoard(Graphics g) {
		// Reset cached bar geometry (level transitions re-render the board)
		barWidth = viewWidth * 10 / 35;
		barLeft = boardWidth / 2 - barWidth / 2;
		barHeight = viewHeight / 11;

		Image boardImg = null;
		try {
			boardImg = Image.createImage("/board.png");
		} catch (IOException e) {
			boardImg = null;
		}

		int boardW = boardImg.getWidth();

		// The board image is tiled across with its bottom edge at barHeight - 1.
		for (int x = 0; x < viewWidth; x += boardW) {
			g.drawImage(boardImg, x, barHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
		}
		boardImg = null;
		// The bar rectangle's colour follows level % 3; it reaches 3 pixels left of barLeft and 4
		// pixels right of the bar's end.
		if (level % 3 == 1) {
			g.setColor(0x258816);
			g.fillRect(barLeft - 3, 0, barWidth + 7, barHeight);
			g.setColor(0xFFFFFF);
		} else if (level % 3 == 2) {
			g.setColor(0x66CCFF);
			g.fillRect(barLeft - 3, 0, barWidth + 7, barHeight);
		} else {
			g.setColor(0x7FCAF0);
			g.fillRect(barLeft - 3, 0, barWidth + 7, barHeight);
		}
		g.setColor(0xEEEEEE);
		// Seven vertical lines split the bar into eighths and stop a third of its height short of
		// the bottom; the two horizontal lines below join the bar ends with slanted lines.
		int step = barWidth / 8;
		for (int v = 1; v < 8; v += 1) {
			g.drawLine(barLeft + v * step, 2, barLeft + v * step, barHeight - barHeight / 3);
		}
		int rowHeight = barHeight / 3;
		for (int h = 1; h < 3; h += 1) {
			g.drawLine(barLeft + barWidth / 8, 2 + h * rowHeight,
				barLeft + barWidth - barWidth / 8, 2 + h * rowHeight);
			g.drawLine(barLeft, 2 + (h + 1) * rowHeight,
				barLeft + barWidth / 8, 2 + h * rowHeight);
			g.drawLine(barLeft + barWidth - barWidth / 8, 2 + h * rowHeight,
				barLeft + barWidth, 2 + (h + 1) * rowHeight);
		}

		if (level % 3 == 1) {
			g.setColor(0xFFFFFF);
		} else if (level % 3 == 2) {
			g.setColor(0xFF0000);
		} else {
			g.setColor(0x0000FF);
		}

		// Both ends get 2-pixel posts, red in the upper half and white in the lower, and the top
		// two pixel rows are striped white and red in fifths of the bar width.
		g.setColor(0xFF0000);
		g.drawLine(barLeft, 2, barLeft, barHeight / 2 + 1);
		g.drawLine(barLeft + 1, 2, barLeft + 1, barHeight / 2 + 1);
		g.setColor(0xFFFFFF);
		g.drawLine(barLeft, barHeight / 2 + 1, barLeft, barHeight);
		g.drawLine(barLeft + 1, barHeight / 2 + 1, barLeft + 1, barHeight);
		g.setColor(0xFF0000);

		g.drawLine(barLeft + barWidth, 2, barLeft + barWidth, barHeight / 2 + 1);
		g.drawLine(barLeft + barWidth - 1, 2, barLeft + barWidth - 1,
			barHeight / 2 + 1);

		g.setColor(0xFFFFFF);
		g.drawLine(barLeft + barWidth, barHeight / 2 + 1, barLeft + barWidth,
			barHeight);
		g.drawLine(barLeft + barWidth - 1, barHeight / 2 + 1,
			barLeft + barWidth - 1, barHeight);

		g.setColor(0xFFFFFF);
		g.drawLine(barLeft, 2, barLeft + barWidth / 5, 2);
		g.drawLine(barLeft, 3, barLeft + barWidth / 5, 3);

		g.setColor(0xFF0000);

		g.drawLine(barLeft + barWidth / 5, 2, barLeft + 2 * (barWidth / 5), 2);
		g.drawLine(barLeft + barWidth / 5, 3, barLeft + 2 * (barWidth / 5), 3);

		g.setColor(0xFFFFFF);

		g.drawLine(barLeft + 2 * (barWidth / 5), 2, barLeft + 3 * (barWidth / 5), 2);
		g.drawLine(barLeft + 2 * (barWidth / 5), 3, barLeft + 3 * (barWidth / 5), 3);

		g.setColor(0xFF0000);
		g.drawLine(barLeft + 3 * (barWidth / 5), 2, barLeft + 4 * (barWidth / 5), 2);
		g.drawLine(barLeft + 3 * (barWidth / 5), 3, barLeft + 4 * (barWidth / 5), 3);
		g.setColor(0xFFFFFF);

		g.drawLine(barLeft + 4 * (barWidth / 5), 2, barLeft + barWidth, 2);
		g.drawLine(barLeft + 4 * (barWidth / 5), 3, barLeft + barWidth, 3);

		// Only when level % 3 == 1 are a box 15 pixels wider than the bar on each side and 25
		// pixels deep, and a 30-pixel circle at the centre, added. When level % 3 == 2 the two
		// lines are red, and otherwise only the line under the bar is drawn.
		if (level % 3 == 1) {
			g.setColor(0xFFFFFF);
			g.drawLine(0, barHeight, viewWidth, barHeight);
			g.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2);

			g.drawLine(barLeft - 15, barHeight, barLeft - 15,
				barHeight + 25);
			g.drawLine(barLeft - 15, barHeight + 25, barLeft + barWidth + 15,
				barHeight + 25);
			g.drawLine(barLeft + barWidth + 15, barHeight + 25,
				barLeft + barWidth + 15, barHeight);
			g.drawArc(boardWidth / 2 - 15, viewHeight / 2 - 15, 30, 30, 0, 360);
		} else if (level % 3 == 2) {
			g.setColor(0xFF0000);
			g.drawLine(0, barHeight, viewWidth, barHeight);
			g.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2);
		} else {
			g.setColor(0x1E22C9);
			g.drawLine(0, barHeight, viewWidth, barHeight);
		}
	}

	public Canvas getCanvas() {
		return canvas;
	}

}
