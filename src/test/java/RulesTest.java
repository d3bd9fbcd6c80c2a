/*
 * Checks the rules under the game one call at a time, on a game whose loop is stopped: ball
 * bounces, the bat's aim, the side a brick is hit on, what each bonus does, and ItemList's order
 * and checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/** The rules the game's jobs rest on: bounces, bonus kinds and the sprite lists. */
public class RulesTest
{
	private BlockBreakerGame game;
	private Ball ball;

	@Before
	public void start() throws Exception
	{
		Settings.setAutoFire(false);
		game = Phone.newGame(Phone.start());
		ball = (Ball) game.balls.elementAt(0);
	}

	/**
	 * Moves the first ball once, without the rest of a frame.
	 */
	private void moveBall(int x, int y, int dx, int dy)
	{
		ball.setX(x);
		ball.setY(y);
		ball.setDx(dx);
		ball.setDy(dy);
		ball.move();
	}

	@Test
	public void theBallBouncesOffWallsAndTheTopBarOutsideTheGap()
	{
		// Moving right 30 from x 160 meets the wall: dx turns to -30 and x ends at 157.
		moveBall(160, 100, 30, 0);
		assertEquals(-30, ball.getDx());
		assertEquals(157, ball.getX());

		// At x 10 the ball is outside the gap, so it bounces off the top bar, ending at barHeight
		// + 6.
		moveBall(10, game.barHeight + 2, 0, -40);
		assertEquals(40, ball.getDy());
		assertEquals(game.barHeight + 6, ball.getY());

		moveBall(10, 210, 0, 40);
		assertFalse(ball.isActive());
	}

	@Test
	public void theBatSendsTheBallByWhichFifthItHits()
	{
		Bat bat = game.bat;
		int fifth = bat.getWidth() / 5;
		int[] centres = { 3, fifth + 3, 2 * fifth + 3, 3 * fifth + 3, 4 * fifth + 3 };
		// Each fifth gives a dx from low[i] to low[i] + 4, and dy turns to -30.
		int[] low = { -29, -14, -2, 10, 25 };
		for (int i = 0; i < centres.length; i++)
		{
			ball.setX(bat.getX() + centres[i] - ball.getWidth() / 2);
			ball.setDx(0);
			ball.setDy(30);
			ball.bounceOffPaddle(bat, false);
			assertTrue("fifth " + i + ": " + ball.getDx(), ball.getDx() >= low[i] && ball.getDx() <= low[i] + 4);
			assertEquals(-30, ball.getDy());
		}

		// Aimed from the last fifth dx is 20, from the fourth 10.
		ball.aimFromPaddle(bat);
		assertEquals(20, ball.getDx());
		ball.setX(bat.getX() + 3 * fifth + 3 - ball.getWidth() / 2);
		ball.aimFromPaddle(bat);
		assertEquals(10, ball.getDx());
		assertEquals(-game.ballSpeed, ball.getDy());
	}

	@Test
	public void theBrickFindsTheSideTheBallCameThrough()
	{
		Brick brick = new Brick(game, 50, 100);
		// Codes: 1 through the bottom, 3 the top, 4 the left, 2 the right, two digits for a
		// corner, 0 for none.
		assertEquals(1, side(brick, 60, 112, 0, -40));
		assertEquals(3, side(brick, 60, 94, 0, 40));
		assertEquals(4, side(brick, 46, 102, 30, 10));
		assertEquals(3, side(brick, 57, 97, 10, 10));
		assertEquals(34, side(brick, 52, 102, 10, 10));
		assertEquals(12, side(brick, 62, 102, -10, -10));
		assertEquals(2, side(brick, 68, 103, -30, -10));
		assertEquals(0, side(brick, 60, 103, 10, 0));
	}

	private int side(Brick brick, int x, int y, int dx, int dy)
	{
		ball.setX(x);
		ball.setY(y);
		ball.setDx(dx);
		ball.setDy(dy);
		return brick.bounceSide(ball);
	}

	@Test
	public void eachBonusGivesItsBatState() throws Exception
	{
		Bat bat = game.bat;
		short[] kinds = { 5, 1, 2, 3, 6, 4 };
		for (int i = 0; i < kinds.length; i++)
		{
			// Starting 4 pixels above the bat, each bonus is caught in one frame and sets the
			// state to its kind.
			game.addBonus(new BouncingSprite(game, kinds[i], bat.getX(), bat.getY() - 4, 0, game.playHeight));
			Phone.tick(game, 1);
			assertEquals(kinds[i], bat.getState());
		}
		assertEquals(0, Phone.count(game, "bonuses"));
		// After all six kinds, three balls are in play, each type 1.
		for (int i = 0; i < 3; i++)
		{
			assertTrue(((Ball) game.balls.elementAt(i)).isActive());
			assertEquals(1, ((Ball) game.balls.elementAt(i)).getType());
		}

		bat.setState((short) 5);
		assertEquals(28, bat.getWidth());
		bat.setState((short) 6);
		assertEquals(2, ball.getType());
	}

	@Test
	public void itemListsWalkNewestFirstAndRejectMisuse()
	{
		ItemList list = new ItemList();
		ListItem a = new ListItem();
		ListItem b = new ListItem();
		ListItem c = new ListItem();
		list.addFirst(a);
		list.addFirst(b);
		list.addFirst(c);
		assertSame(c, list.first());
		assertSame(b, list.next(c));
		assertSame(a, list.next(b));
		assertNull(list.next(a));

		list.remove(b);
		assertSame(a, list.next(c));
		list.remove(c);
		assertSame(a, list.first());
		// next from a removed item, or adding an item already listed, throws
		// IllegalArgumentException.
		try
		{
			list.next(b);
			fail("walked on from a removed item");
		}
		catch (IllegalArgumentException e)
		{
		}
		try
		{
			list.addFirst(a);
			fail("added an item twice");
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
