/*
 * Covers the high-score path from game over to the table, through the MIDlet's screens and through
 * HighScores itself. Each test starts with no record stores, so the table begins empty.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Game over with a new high score, and the High Scores table: jobs 8 and 9. */
public class HighScoresTest
{
	/**
	 * The splash's menu once no game is left to continue: no Continue.
	 */
	private static final String MENU = "New game, High Scores, Settings, Instructions, About, Exit";

	private Rebounce midlet;

	@Before
	public void start() throws Exception
	{
		midlet = Phone.start();
	}

	@Test
	public void aNewBestScoreAfterGameOverIsNamedAndListed() throws Exception
	{
		BlockBreakerGame game = Phone.newGame(midlet);
		// 420 beats the empty table's lowest score of 0, so KEY_SOFTKEY2 leads to the name editor.
		Phone.set(game, "gameOver", Boolean.TRUE);
		Phone.set(game, "score", Integer.valueOf(420));
		((f) game.getCanvas()).keyPressed(f.KEY_SOFTKEY2);

		HighScoreEditor editor = (HighScoreEditor) Phone.waitFor(midlet, HighScoreEditor.class);
		((TextField) editor.get(0)).setString("ABC");
		Phone.command(midlet, "Save");
		// A row reads rank right-aligned in three characters, a dot, the name and the score in
		// five zero-padded digits.
		assertEquals("  1. ABC 00420\n", row(Phone.waitFor(midlet, ScoreForm.class), 0));

		Phone.command(midlet, "Back");
		assertEquals(MENU, Phone.labels(Phone.waitFor(midlet, SplashCanvas.class)));
	}

	@Test
	public void aScoreThatDoesNotBeatAFullTableGoesToTheSplash() throws Exception
	{
		// Ten 500s make the lowest 500; another 500 only ties it, and a score must beat it, so the
		// splash follows and no editor.
		for (int i = 0; i < 10; i++)
			HighScores.insertNewHighScore(500, "TOP");
		Phone.newGame(midlet);
		midlet.leaveGame(true, 500);
		assertEquals(MENU, Phone.labels(Phone.waitFor(midlet, SplashCanvas.class)));
	}

	@Test
	public void anEmptyNameIsSavedPadded() throws Exception
	{
		Phone.newGame(midlet);
		midlet.leaveGame(true, 7);
		Phone.waitFor(midlet, HighScoreEditor.class);
		Phone.command(midlet, "Save");
		assertEquals("  1.     00007\n", row(Phone.waitFor(midlet, ScoreForm.class), 0));
		// An empty name is stored as three spaces.
		assertEquals("   ", HighScores.getName(1));
	}

	@Test
	public void highScoresListTheCurrentTableAcrossRestarts() throws Exception
	{
		HighScores.insertNewHighScore(42, "XYZ");
		HighScores.insertNewHighScore(420, "ABC");
		Phone.command(midlet, "High Scores");
		Form scores = (Form) Phone.waitFor(midlet, ScoreForm.class);
		assertEquals(2, scores.size());
		assertEquals("  1. ABC 00420\n", row(scores, 0));
		assertEquals("  2. XYZ 00042\n", row(scores, 1));
		Phone.command(midlet, "Back");
		Phone.waitFor(midlet, SplashCanvas.class);

		for (int i = 0; i < 8; i++)
			HighScores.insertNewHighScore(12345, "QRS");
		// restart keeps the record stores, so all ten entries show, XYZ at rank 10.
		midlet = Phone.restart();
		Phone.command(midlet, "High Scores");
		scores = (Form) Phone.waitFor(midlet, ScoreForm.class);
		assertEquals(10, scores.size());
		assertEquals("  1. QRS 12345\n", row(scores, 0));
		assertEquals(" 10. XYZ 00042\n", row(scores, 9));
	}

	@Test
	public void theTableKeepsTheTenBestInOrder() throws Exception
	{
		assertEquals(0, HighScores.getLowestScore());
		for (int i = 1; i <= 10; i++)
			HighScores.insertNewHighScore(i * 10, "P" + i);
		assertEquals(10, HighScores.getLowestScore());

		// 55 lands at rank 6: the walk from rank 11 passes 10, 20, 30, 40 and 50, ranks 6 to 9
		// shift down one and 10 drops out, so 20 is the lowest.
		HighScores.insertNewHighScore(55, "NEW");
		assertEquals(10, HighScores.getCount());
		assertEquals(100, HighScores.getScore(1));
		assertEquals("NEW", HighScores.getName(6));
		assertEquals(50, HighScores.getScore(7));
		assertEquals(20, HighScores.getLowestScore());

		// 20 only ties rank 10, so the walk stops at rank 11, past the table, and nothing changes.
		HighScores.insertNewHighScore(20, "EQL");
		assertEquals("P2", HighScores.getName(10));
		assertEquals(10, HighScores.getCount());
	}

	private static String row(Displayable scores, int index)
	{
		return ((StringItem) ((Form) scores).get(index)).getText();
	}
}
