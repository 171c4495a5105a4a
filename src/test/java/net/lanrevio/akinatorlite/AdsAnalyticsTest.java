/*
 * Opens the home screen, then Options, Proposition and Wins, checking that each has an AdWhirl
 * banner in its view tree, then checks which page views and events reached the Google Analytics,
 * Flurry and Capptain recorders. The recorder lists are cleared first so only this test's calls
 * count.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

	private final GoogleAnalyticsTracker ga = GoogleAnalyticsTracker.getInstance();
	private final CapptainAgent capptain = CapptainAgent.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void clear() {
		ga.pageViews.clear();
		ga.events.clear();
		FlurryAgent.sessions.clear();
		FlurryAgent.events.clear();
		capptain.sessionEvents.clear();
	}

	/**
	 * Depth-first search of the view tree for an AdWhirlLayout; a leaf view that is not one gives
	 * false.
	 */
	private static boolean hasBanner(View v) {
		if (v instanceof AdWhirlLayout)
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasBanner(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	@Test
	public void bannersOnScreensAndAnalyticsReceivePagesAndEvents() {
		// Home stays open through the loop and is paused and stopped only at the end, after which
		// Flurry's sessions must hold both "start" and "end".
		ActivityController<Akinator> home = Robolectric.buildActivity(Akinator.class).setup();
		for (Class<? extends Activity> c : List.of(Options.class, Proposition.class, Wins.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			assertTrue(c.getSimpleName(), hasBanner(a.getWindow().getDecorView()));
			if (a instanceof Options)
				a.findViewById(R.id.btInitStats).performClick();
			else {
				Dialog loading = ShadowDialog.getLatestDialog();
				TestSupport.idleUntil(() -> !loading.isShowing());
			}
		}
		assertTrue(hasBanner(home.get().getWindow().getDecorView()));
		home.pause().stop();
		assertTrue(ga.pageViews.containsAll(List.of("/Accueil", "/Options", "/Proposition", "/F\u00e9licitations")));
		assertTrue(ga.events.contains("Clicks/Button/Options/77"));
		assertTrue(FlurryAgent.events.contains("Options"));
		assertTrue(FlurryAgent.sessions.containsAll(List.of("start", "end")));
		assertTrue(capptain.sessionEvents.contains("Options Init Button"));
	}
}
