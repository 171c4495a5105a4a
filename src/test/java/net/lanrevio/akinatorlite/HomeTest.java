/*
 * Checks the home screen: the daily allowance it shows and that Play spends, when the stats line
 * appears, the blocked dialog once no game is left today, and what Play does without a network.
 * The GameApp used here is the Robolectric application itself, so the values the tests set on it
 * are the ones the Akinator screen reads. Each test starts the game server and stops it
 * afterwards.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final GameApp app = (GameApp) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		GameServerStandIn.stop();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void playStartsGameAndUsesOneOfTodaysGames() {
		ActivityController<Akinator> home = Robolectric.buildActivity(Akinator.class).setup();
		// A fresh app starts with 5 games for today.
		assertEquals("Games left today : 5", text(home.get(), R.id.remained_games));
		assertEquals("5 more games tomorrow", text(home.get(), R.id.more_games_tomorrow));
		home.get().findViewById(R.id.btPlay).performClick();
		Game game = TestSupport.next(home.get(), Game.class);
		TestSupport.idleUntil(() -> !text(game, R.id.question).isEmpty());
		// Starting a game spends one, 5 becomes 4, and the label shows the new count after a pause
		// and resume.
		assertEquals(4, app.getNbGameLeft());
		home.pause().resume();
		assertEquals("Games left today : 4", text(home.get(), R.id.remained_games));
		assertEquals("", app.getSignature());
	}

	@Test
	public void statsShownOnlyWhenMoreThanOneGamePlayedAndWon() {
		// Stats appear only when both counts are above one: 5 played with 1 won shows nothing, 2
		// won shows the line, and 1 played hides it again.
		app.setNbGamePlayed("5");
		app.setNbGameWon("1");
		ActivityController<Akinator> home = Robolectric.buildActivity(Akinator.class).setup();
		assertEquals("", text(home.get(), R.id.stats));
		app.setNbGameWon("2");
		home.pause().resume();
		assertEquals("Games played: 5, guessed by the genie: 2", text(home.get(), R.id.stats));
		app.setNbGamePlayed("1");
		home.pause().resume();
		assertEquals("", text(home.get(), R.id.stats));
	}

	@Test
	public void noGameLeftTodayPlayOpensBlockedDialog() {
		Robolectric.buildActivity(Akinator.class).setup();
		// Five decrements take the allowance from 5 to 0 before a new home screen reads it.
		for (int i = 0; i < 5; i++)
			app.decreaseNumberOfGameLeft();
		Akinator home = Robolectric.buildActivity(Akinator.class).setup().get();
		assertEquals("Games left today : 0", text(home, R.id.remained_games));
		home.findViewById(R.id.btPlay).performClick();
		// Play starts nothing and opens the JustinBlocked dialog instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.JustinBlocked), ((TextView) d.findViewById(R.id.text_buy_full_version)).getText().toString());
		d.findViewById(R.id.btn_full_version).performClick();
		// The full-version button starts an activity whose data is the app's market URL.
		assertEquals(app.getFullVersionMarketURL(), shadowOf(home).getNextStartedActivity().getDataString());
		d.findViewById(R.id.close_button).performClick();
		assertTrue(!d.isShowing());
		// The Play menu item is blocked in the same way and shows the same dialog.
		assertTrue(shadowOf(home).clickMenuItem(R.id.menuPlay));
		assertNull(shadowOf(home).getNextStartedActivity());
		Dialog m = ShadowDialog.getLatestDialog();
		assertTrue(m.isShowing());
		assertEquals(app.getString(R.string.JustinBlocked), ((TextView) m.findViewById(R.id.text_buy_full_version)).getText().toString());
	}

	@Test
	public void withoutNetworkRulesShowCheckconAndPlayIsInert() {
		// Reports a disconnected Wi-Fi network as the active one.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Akinator home = Robolectric.buildActivity(Akinator.class).setup().get();
		assertEquals(app.getString(R.string.CheckconKey), text(home, R.id.Rules));
		home.findViewById(R.id.btPlay).performClick();
		// Without a network Play neither starts a screen nor opens a dialog, so getLatestDialog
		// stays null.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
