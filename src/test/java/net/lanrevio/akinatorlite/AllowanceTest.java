/*
 * Checks the daily allowances kept in the "AkiEnvironnement" preferences: games left, won games
 * left and the day they belong to. Each test runs against a local game server started in setUp and
 * stopped in tearDown, and playToGuess drives a game up to the moment the app wants to propose a
 * guess.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllowanceTest {

	private final GameApp app = (GameApp) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("AkiEnvironnement", 0);

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		GameServerStandIn.stop();
	}

	/** From home, Play, then answers Yes until the server can propose; Yes then asks for the guess. */
	private Game playToGuess() {
		Akinator home = Robolectric.buildActivity(Akinator.class).setup().get();
		home.findViewById(R.id.btPlay).performClick();
		Game game = TestSupport.next(home, Game.class);
		View progress = game.findViewById(R.id.ProgressBar);
		// At most 20 answers: after each one the loop waits for the progress bar to hide, and it
		// stops once progression reaches 100, when the server can propose.
		for (int i = 0; i < 20; i++) {
			TestSupport.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
			if (app.getProgression() >= 100)
				break;
			game.findViewById(R.id.btn_yes).performClick();
		}
		assertTrue(app.getProgression() >= 100);
		// Starting the game used one of the five daily games.
		assertEquals(4, app.getNbGameLeft());
		game.findViewById(R.id.btn_yes).performClick();
		return game;
	}

	@Test
	public void winUsesOneOfTodaysWonGames() {
		Game game = playToGuess();
		Proposition prop = TestSupport.next(game, Proposition.class);
		View yes = prop.findViewById(R.id.btn_prop_yes);
		TestSupport.idleUntil(yes::isClickable);
		yes.performClick();
		TestSupport.next(prop, Wins.class);
		// A win uses one of the three won games a day, leaving 2.
		assertEquals(2, prefs.getInt("NbGameWonLeft", -1));
		assertEquals(1, app.getNbGameWon());
		assertEquals(1, app.getNbGamePlayed());
	}

	@Test
	public void guessWithNoWonGameLeftOpensBuyDialog() {
		Robolectric.buildActivity(Akinator.class).setup();
		// Three decreases take the won-games allowance from 3 to 0, so canContinueGame is false
		// before play starts.
		for (int i = 0; i < 3; i++)
			app.decreaseNumberOfGameWonLeft();
		assertFalse(app.canContinueGame());
		Game game = playToGuess();
		// No Proposition screen starts; the buy dialog appears instead, and its button opens the
		// full-version URL, ends the game, asks for a new one and clears the signature.
		assertNull(shadowOf(game).getNextStartedActivity());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.GetFullVersionProposition),
				((TextView) d.findViewById(R.id.text_buy_full_version)).getText().toString());
		d.findViewById(R.id.btn_full_version).performClick();
		assertEquals(app.getFullVersionMarketURL(), shadowOf(game).getNextStartedActivity().getDataString());
		TestSupport.idleUntil(game::isFinishing);
		assertTrue(app.getNewGame());
		assertEquals("", app.getSignature());
	}

	@Test
	public void allowancesComeBackOnANewDay() {
		// Stores an old day with both allowances at zero; opening the home screen must then
		// restore five games and lift the block.
		prefs.edit().putString("Day", "2000-1").putInt("NbGameLeft", 0).putInt("NbGameWonLeft", 0).commit();
		assertTrue(app.isJustinBlocked());
		Akinator home = Robolectric.buildActivity(Akinator.class).setup().get();
		assertEquals("Games left today : 5", HomeTest.text(home, R.id.remained_games));
		assertFalse(app.isJustinBlocked());
		assertTrue(app.canContinueGame());
	}
}
