/*
 * Checks where the buy-full-version dialogs lead: each tap must start a VIEW intent for the full
 * version's address. Options and End are expected to open the market: link; when only an http
 * handler for the Android Market address is registered, Wins must fall back to the http link. With
 * no games left for the day, play again shows the blocked dialog instead of starting a screen.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import net.lanrevio.akinatorlite.apps.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FullVersionDialogTest {

	private final GameApp app = (GameApp) RuntimeEnvironment.getApplication();

	/**
	 * Checks that the next activity started from the screen is a VIEW of exactly url.
	 */
	private static void assertOpens(Activity from, String url) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	@Test
	public void buyDialogsOpenMarketLink() {
		Options o = Robolectric.buildActivity(Options.class).setup().get();
		// The summer style on Options shows the buy dialog; End, started with CHOIX "-1", shows
		// one from its details button, here taken through its image.
		o.findViewById(R.id.aki_style_summer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_full_version).performClick();
		assertOpens(o, "market://details?id=net.lanrevio.akinator");
		End end = Robolectric.buildActivity(End.class, new Intent(app, End.class).putExtra("CHOIX", "-1")).setup().get();
		end.findViewById(R.id.btn_details).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_buy_full_version).performClick();
		assertOpens(end, "market://details?id=net.lanrevio.akinator");
	}

	@Test
	public void fallsBackToHttpLinkWhenNoAppTakesMarketLink() {
		Robolectric.buildActivity(Akinator.class).setup();
		// Five decreases use up the day's games, so play again is blocked.
		for (int i = 0; i < 5; i++)
			app.decreaseNumberOfGameLeft();
		// With checkActivities on, starting an intent that nothing resolves fails; only the http
		// Android Market URL has a handler, so the market: link cannot open and the http link is
		// expected.
		shadowOf(app).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(app.getFullVersionAndroidMarketURL())), browser);
		Wins wins = Robolectric.buildActivity(Wins.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !loading.isShowing());
		wins.findViewById(R.id.btn_playagain).performClick();
		assertNull(shadowOf(wins).getNextStartedActivity());
		Dialog blocked = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.JustinBlocked),
				((TextView) blocked.findViewById(R.id.text_buy_full_version)).getText().toString());
		blocked.findViewById(R.id.image_buy_full_version).performClick();
		assertOpens(wins, "http://market.android.com/details?id=net.lanrevio.akinator");
		// The full-version button on Wins takes the same fallback.
		wins.findViewById(R.id.btnFullVersion).performClick();
		assertOpens(wins, "http://market.android.com/details?id=net.lanrevio.akinator");
	}

	@Test
	public void endPlayAgainWithNoGameLeftOpensBlockedDialog() {
		for (int i = 0; i < 5; i++)
			app.decreaseNumberOfGameLeft();
		End end = Robolectric.buildActivity(End.class, new Intent(app, End.class).putExtra("CHOIX", "-1")).setup().get();
		// With no game left, play again starts nothing and shows the blocked text.
		end.findViewById(R.id.btn_playagain).performClick();
		assertNull(shadowOf(end).getNextStartedActivity());
		assertEquals(app.getString(R.string.JustinBlocked),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_buy_full_version)).getText().toString());
	}
}
