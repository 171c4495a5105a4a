package net.lanrevio.akinatorlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import net.lanrevio.akinatorlite.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the game-server stand-in, then the
 * launcher activity under Robolectric, and prints what the home screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServerStandIn.start(8642);
		try {
			// The launch intent comes from the package manager, so the test follows whichever
			// activity the manifest marks as launcher.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity home = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Idling runs what was posted to the main looper during setup, so the printed texts
			// include those updates.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Started " + home.getClass().getName() + " in " + home.getApplication().getClass().getName());
			for (int id : new int[] { R.id.remained_games, R.id.more_games_tomorrow, R.id.stats, R.id.Rules, R.id.btPlay }) {
				// Each id must name a TextView in the home layout: findViewById gives null for a
				// missing view, and getText then throws.
				System.out.println(home.getResources().getResourceEntryName(id) + ": "
						+ ((TextView) home.findViewById(id)).getText());
			}
		} finally {
			GameServerStandIn.stop();
		}
	}
}
