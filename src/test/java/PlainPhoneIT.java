import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Runs against the suite's jar alone, without the Nokia UI stand-in: a plain MIDP phone gets the
 * plain canvas with its Back command and silent sound (jobs 2 and 7).
 */
public class PlainPhoneIT
{
	@Test
	public void aPlainPhonePlaysOnThePlainCanvasAndPausesWithBack() throws Exception
	{
		Rebounce midlet = Phone.start();
		assertSame(SoundBase.class, Phone.get(midlet, "device").getClass());

		Phone.command(midlet, "New game");
		PlainCanvas canvas = (PlainCanvas) Phone.waitFor(midlet, PlainCanvas.class);
		BlockBreakerGame game = (BlockBreakerGame) Phone.get(midlet, "game");
		assertEquals(20, Phone.count(game, "bricks"));

		Phone.command(midlet, "Back");
		SplashCanvas splash = (SplashCanvas) Phone.waitFor(midlet, SplashCanvas.class);
		assertEquals("Continue, New game, High Scores, Settings, Instructions, About, Exit",
				Phone.labels(splash));
		assertEquals(Boolean.TRUE, Phone.get(game, "paused"));

		Phone.command(midlet, "Continue");
		assertSame(canvas, Phone.waitFor(midlet, PlainCanvas.class));
		canvas.keyPressed(canvas.getKeyCode(PlainCanvas.RIGHT));
		assertEquals(Boolean.FALSE, Phone.get(game, "paused"));
	}
}
