/*
 * Drives the game one frame at a time on a phone whose sound comes from com.nokia.mid.sound. Each
 * test gets a fresh MIDlet, and most build a game through play(), whose loop thread Phone.newGame
 * has stopped so that Phone.tick runs update and paint by hand. A test places the first ball with
 * shoot, steps frames, then reads private fields such as score, bricks and paused by reflection,
 * or samples a pixel of the next painted frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The game on a phone with the Nokia UI API: jobs 2 to 7 and 14. */
public class GameTest
{
	private Rebounce midlet;

	@Before
	public void start() throws Exception
	{
		// Phone.start deletes every record store once the phone has run before, so nothing an
		// earlier test stored is left.
		midlet = Phone.start();
	}

	/** New game with AutoFire off, stepped past the level's intro; the ball rests on the bat. */
	private BlockBreakerGame play() throws Exception
	{
		Settings.setAutoFire(false);
		BlockBreakerGame game = Phone.newGame(midlet);
		Phone.tick(game, 70);
		return game;
	}

	private static Ball ball(BlockBreakerGame game)
	{
		return (Ball) game.balls.elementAt(0);
	}

	/** Puts the first ball at x, y moving by dx, dy. */
	private static void shoot(BlockBreakerGame game, int x, int y, int dx, int dy)
	{
		// The ball index is cast to short to match the parameter these two calls take.
		game.setBallPosition((short) 0, x, y);
		game.setBallSpeed((short) 0, dx, dy);
	}

	private static int score(BlockBreakerGame game)
	{
		// score is a private field; reflection hands it back boxed as an Integer.
		return ((Integer) Phone.get(game, "score")).intValue();
	}

	private static void press(BlockBreakerGame game, int action, int frames) throws Exception
	{
		f canvas = (f) game.getCanvas();
		// The key code comes from the canvas for the game action, so this works whatever key the
		// phone maps to it; the key stays held for the given frames, then is released.
		canvas.keyPressed(canvas.getKeyCode(action));
		Phone.tick(game, frames);
		canvas.keyReleased(canvas.getKeyCode(action));
	}

	@Test
	public void newGameShowsLevelOneOnTheFullCanvas() throws Exception
	{
		Settings.setAutoFire(false);
		Phone.command(midlet, "New game");
		f canvas = (f) Phone.waitFor(midlet, f.class);
		BlockBreakerGame game = (BlockBreakerGame) Phone.get(midlet, "game");
		assertSame(canvas, game.getCanvas());
		assertEquals(220, canvas.getHeight());
		assertEquals(1, game.level);
		assertEquals(20, Phone.count(game, "bricks"));
		assertEquals(3, game.bat.getLives());
		assertEquals(30, game.timeLeft);
		assertTrue(ball(game).isActive());
		// A resting ball's y is 4 less than the bat's.
		assertEquals(game.bat.getY() - 4, ball(game).getY());
	}

	@Test
	public void theBatMovesLaunchesAndBreaksBricks() throws Exception
	{
		BlockBreakerGame game = play();
		int x = game.bat.getX();
		press(game, Canvas.RIGHT, 1);
		// One frame of RIGHT moves the bat a third of its width, and the resting ball follows it,
		// centred at bat x plus half the width, less 3.
		assertEquals(x + game.bat.getWidth() / 3, game.bat.getX());
		assertEquals(game.bat.getX() + game.bat.getWidth() / 2 - 3, ball(game).getX());
		assertEquals(0, ball(game).getDy());

		press(game, Canvas.FIRE, 1);
		assertEquals(-game.ballSpeed, ball(game).getDy());

		// Row 3 of level 1 starts with a type 1 brick and a type 2 brick.
		int bricks = Phone.count(game, "bricks");
		// From x 10, y 44 moving up 40, one frame reaches the type 1 brick: it breaks at once for
		// 10 points and the ball turns down, dy 40.
		shoot(game, 10, 44, 0, -40);
		Phone.tick(game, 1);
		assertEquals(10, score(game));
		assertEquals(bricks - 1, Phone.count(game, "bricks"));
		assertEquals(40, ball(game).getDy());

		// The type 2 brick at x 30 takes two hits: the first bounces the ball but scores nothing,
		// the second breaks it for 10 more, making 20.
		shoot(game, 30, 44, 0, -40);
		Phone.tick(game, 1);
		assertEquals(10, score(game));
		assertEquals(40, ball(game).getDy());
		shoot(game, 30, 44, 0, -40);
		Phone.tick(game, 1);
		assertEquals(20, score(game));
		assertEquals(bricks - 2, Phone.count(game, "bricks"));
	}

	@Test
	public void withAutoFireTheBallAndTheStickyBatWaitForFire() throws Exception
	{
		Settings.setAutoFire(true);
		BlockBreakerGame game = Phone.newGame(midlet);
		Phone.tick(game, 70);
		assertEquals(0, ball(game).getDy());
		press(game, Canvas.FIRE, 1);
		assertEquals(-game.ballSpeed, ball(game).getDy());

		// State 3 is the sticky bat: a ball falling from 10 pixels above at 20 per frame stops on
		// it within 10 frames and waits for FIRE.
		game.bat.setState((short) 3);
		shoot(game, game.bat.getX() + 17, game.bat.getY() - 10, 0, 20);
		Phone.tick(game, 10);
		assertEquals(0, ball(game).getDy());
		assertEquals(game.bat.getY() - 4, ball(game).getY());
		press(game, Canvas.FIRE, 1);
		assertEquals(-game.ballSpeed, ball(game).getDy());
	}

	@Test
	public void aBonusBrickDropsABonusThatTheBatCatches() throws Exception
	{
		BlockBreakerGame game = play();
		// The 'k' brick in row 2, column 1 holds a larger bat.
		shoot(game, 30, 29, 0, -40);
		Phone.tick(game, 1);
		assertEquals(1, Phone.count(game, "bonuses"));
		shoot(game, 150, 100, 0, 0);

		// Three frames of LEFT bring the bat under the falling bonus; 70 frames later it is
		// caught, leaving state 1 and a 52-pixel bat.
		press(game, Canvas.LEFT, 3);
		Phone.tick(game, 70);
		assertEquals(0, Phone.count(game, "bonuses"));
		assertEquals(1, game.bat.getState());
		assertEquals(52, game.bat.getWidth());
	}

	@Test
	public void theGunFiresWithAutoFireAndItsShotsDestroyBricks() throws Exception
	{
		BlockBreakerGame game = play();
		press(game, Canvas.FIRE, 1);
		shoot(game, 150, 100, 0, 0);
		game.bat.setState((short) 2);
		// The game's own field is set, as play() turned the setting off before the game was made.
		game.autoFireEnabled = true;

		int bricks = Phone.count(game, "bricks");
		Phone.tick(game, 40);
		int destroyed = bricks - Phone.count(game, "bricks");
		assertTrue(destroyed >= 2);
		// Each broken brick is worth 10, so the score is ten per brick.
		assertEquals(10 * destroyed, score(game));
	}

	@Test
	public void aGoalThroughTheGapWinsTheLevel() throws Exception
	{
		BlockBreakerGame game = play();
		// The ball is centred on the top bar's gap, 2 pixels below it and moving up; one frame
		// carries it through and the level becomes 2 at once.
		shoot(game, game.barLeft + game.barWidth / 2 - 3, game.barHeight + 2, 0, -40);
		Phone.tick(game, 1);
		assertEquals(2, game.level);
		assertEquals(0x28C828, Phone.pixel(game, 88, 110));

		// 55 frames on, the point 5, 200 is painted black; 20 more bring in level 2's 28 bricks
		// and clear levelAdvancing.
		Phone.tick(game, 55);
		assertEquals(0, Phone.pixel(game, 5, 200));
		Phone.tick(game, 20);
		assertEquals(28, Phone.count(game, "bricks"));
		assertFalse(game.levelAdvancing);
	}

	@Test
	public void aClearedNinthLevelRepeatsTheFirstMapWithFasterBalls() throws Exception
	{
		BlockBreakerGame game = play();
		game.level = 9;
		ItemList bricks = (ItemList) Phone.get(game, "bricks");
		for (ListItem brick = bricks.first(); brick != null; brick = bricks.next(brick))
			((Brick) brick).destroy();
		Phone.tick(game, 1);
		assertEquals(10, game.level);
		assertEquals(0x2878DC, Phone.pixel(game, 88, 110));

		Phone.tick(game, 75);
		assertEquals(20, Phone.count(game, "bricks"));
		ball(game).aimFromPaddle(game.bat);
		// ballSpeed is unchanged, but a ball aimed from the bat now moves 10 faster.
		assertEquals(-(game.ballSpeed + 10), ball(game).getDy());
	}

	@Test
	public void theTimerAtZeroCostsALifeUnlessUnlimited() throws Exception
	{
		BlockBreakerGame game = play();
		press(game, Canvas.FIRE, 1);
		shoot(game, 150, 100, 0, 0);
		game.timeLeft = 1;
		// With timeLeft at 1 and lastFpsTime zeroed, two frames run the timer out: a life is lost
		// and the timer is back at 30.
		Phone.set(game, "lastFpsTime", Long.valueOf(0));
		Phone.tick(game, 2);
		assertEquals(2, game.bat.getLives());
		assertEquals(30, game.timeLeft);
		Phone.tick(game, 4);
		assertEquals(0xDC2828, Phone.pixel(game, 83, 87));

		// Difficulty 3, shown as Time Unlimited in the settings, keeps timeLeft at 30.
		game.difficulty = 3;
		Phone.set(game, "lastFpsTime", Long.valueOf(0));
		Phone.tick(game, 1);
		assertEquals(30, game.timeLeft);
	}

	@Test
	public void losingTheLastBallEndsTheGame() throws Exception
	{
		BlockBreakerGame game = play();
		for (int lives = 2; lives >= 0; lives--)
		{
			// A ball at y 210 moving down leaves play in one frame and costs a life; the third
			// loss leaves 0 lives and gameOver set.
			shoot(game, 10, 210, 0, 40);
			Phone.tick(game, 1);
			assertEquals(lives, game.bat.getLives());
			Phone.tick(game, 50);
		}
		assertEquals(Boolean.TRUE, Phone.get(game, "gameOver"));
	}

	@Test
	public void aSoftKeyPausesAndContinueResumesWithCurrentSettings() throws Exception
	{
		Phone.command(midlet, "New game");
		f canvas = (f) Phone.waitFor(midlet, f.class);
		BlockBreakerGame game = (BlockBreakerGame) Phone.get(midlet, "game");

		canvas.keyPressed(f.KEY_SOFTKEY1);
		SplashCanvas splash = (SplashCanvas) Phone.waitFor(midlet, SplashCanvas.class);
		assertEquals("Continue, New game, High Scores, Settings, Instructions, About, Exit",
				Phone.labels(splash));
		assertEquals(Boolean.TRUE, Phone.get(game, "paused"));

		// Continue takes up a setting changed while paused, but the game stays paused until a game
		// key such as LEFT.
		Settings.setLevel(3);
		Phone.command(midlet, "Continue");
		Phone.waitFor(midlet, f.class);
		assertEquals(3, game.difficulty);
		assertEquals(Boolean.TRUE, Phone.get(game, "paused"));
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(Boolean.FALSE, Phone.get(game, "paused"));

		midlet.pauseApp();
		assertEquals(Boolean.TRUE, Phone.get(game, "paused"));
		midlet.startApp();
		assertEquals(Boolean.FALSE, Phone.get(game, "paused"));
		assertSame(canvas, Phone.waitFor(midlet, f.class));
	}

	@Test
	public void soundPlaysOnTheGamesEventsByPriority() throws Exception
	{
		BlockBreakerGame game = play();
		SoundPlayer device = (SoundPlayer) Phone.get(midlet, "device");

		// Breaking the type 1 brick makes loseSound current.
		shoot(game, 10, 44, 0, -40);
		Phone.tick(game, 1);
		assertPlaying(device, "loseSound");

		// The alert of the next level cuts the lower brick tone off, and no lower one cuts it.
		shoot(game, game.barLeft + game.barWidth / 2 - 3, game.barHeight + 2, 0, -40);
		Phone.tick(game, 1);
		assertPlaying(device, "alertSound");
		device.playLose();
		assertPlaying(device, "alertSound");

		device.stopAll();
		device.resumeAll();
		Phone.set(game, "gameOver", Boolean.TRUE);
		Phone.tick(game, 25);
		assertPlaying(device, "goalSound");
	}

	@Test
	public void nothingPlaysWhenSoundIsOffOrTheGameIsPaused() throws Exception
	{
		BlockBreakerGame game = Phone.newGame(midlet);
		SoundPlayer device = (SoundPlayer) Phone.get(midlet, "device");
		game.pause();
		device.playAlert();
		assertFalse(playing(device));

		game.resume();
		Settings.setSound(false);
		device.playAlert();
		assertFalse(playing(device));
	}

	private static boolean playing(SoundPlayer device)
	{
		// currentSound is null until something plays, and a Sound counts as playing only until its
		// tone data's time has passed, so checks must follow the event closely.
		Sound current = (Sound) Phone.get(device, "currentSound");
		return (current != null) && (current.getState() == Sound.SOUND_PLAYING);
	}

	private static void assertPlaying(SoundPlayer device, String sound)
	{
		assertSame(Phone.get(device, sound), Phone.get(device, "currentSound"));
		assertTrue(playing(device));
	}
}
