/*
 * Checks the Options screen. The vibration checkbox is saved to storage and read back by a newly
 * attached GameApp, while Cancel leaves every value as it was. The stats reset applies only when
 * its button was pressed an odd number of times before Save. The options locked in this edition
 * open the buy dialog, and their stored values stay unchanged.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import net.lanrevio.akinatorlite.apps.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private final GameApp app = (GameApp) RuntimeEnvironment.getApplication();

	private static Options options() {
		return Robolectric.buildActivity(Options.class).setup().get();
	}

	private static boolean checked(Options o, int id) {
		return ((CheckBox) o.findViewById(id)).isChecked();
	}

	@Test
	public void vibrationSavedAndReadBackAfterRestart() {
		Akinator home = Robolectric.buildActivity(Akinator.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menuOptions);
		Options o = TestSupport.next(home, Options.class);
		assertTrue(checked(o, R.id.CheckVibreur));
		o.findViewById(R.id.CheckVibreur).performClick();
		o.findViewById(R.id.BtnSave).performClick();
		// Save finishes the screen.
		assertTrue(o.isFinishing());
		// A new GameApp attached to the same base context acts as a restart: it can only see what
		// Save wrote, not values held in memory.
		GameApp restarted = new GameApp();
		shadowOf(restarted).callAttach(RuntimeEnvironment.getApplication().getBaseContext());
		assertFalse(restarted.isVibratationAvailable());
		assertFalse(checked(options(), R.id.CheckVibreur));
	}

	@Test
	public void cancelWritesNothing() {
		Options o = options();
		o.findViewById(R.id.CheckVibreur).performClick();
		o.findViewById(R.id.btnCancel).performClick();
		assertTrue(o.isFinishing());
		// After Cancel, both the app and a fresh Options screen still have vibration on.
		assertTrue(app.isVibratationAvailable());
		assertTrue(checked(options(), R.id.CheckVibreur));
	}

	@Test
	public void resetStatsOnSaveOnlyWhenPressedOddTimes() {
		app.setNbGamePlayed("5");
		app.setNbGameWon("3");
		Options o = options();
		o.findViewById(R.id.btInitStats).performClick();
		// Pressing reset only warns with a toast; the counts change when Save is pressed.
		assertEquals(app.getString(R.string.WarnAboutStats), ShadowToast.getTextOfLatestToast());
		o.findViewById(R.id.BtnSave).performClick();
		assertEquals(0, app.getNbGamePlayed());
		assertEquals(0, app.getNbGameWon());
		app.setNbGamePlayed("5");
		app.setNbGameWon("3");
		o = options();
		// Two presses cancel each other out, so 5 and 3 remain after Save.
		o.findViewById(R.id.btInitStats).performClick();
		o.findViewById(R.id.btInitStats).performClick();
		o.findViewById(R.id.BtnSave).performClick();
		assertEquals(5, app.getNbGamePlayed());
		assertEquals(3, app.getNbGameWon());
	}

	@Test
	public void lightEditionOptionsOpenBuyDialogAndKeepStoredValues() {
		Options o = options();
		// Each locked option opens the GetFullVersionProposition dialog, and its close button
		// dismisses it.
		for (int id : new int[] { R.id.CheckAkinometer, R.id.aki_style_dj, R.id.aki_style_night }) {
			o.findViewById(id).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(app.getString(R.string.GetFullVersionProposition),
					((TextView) d.findViewById(R.id.text_buy_full_version)).getText().toString());
			d.findViewById(R.id.close_button).performClick();
			assertFalse(d.isShowing());
		}
		// The akinometer box stays checked despite its click.
		assertTrue(checked(o, R.id.CheckAkinometer));
		o.findViewById(R.id.CheckVibreur).performClick();
		o.findViewById(R.id.CheckPerso).performClick();
		assertTrue(checked(o, R.id.CheckPerso));
		// After these clicks a dialog is showing again, CheckPerso is checked and vibration is
		// off.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(checked(o, R.id.CheckVibreur));
		o.findViewById(R.id.BtnSave).performClick();
		// Save keeps the akinometer and proposition settings and the "normal" style, and stores
		// the vibration change.
		assertTrue(app.isAkinometerAvailable());
		assertTrue(app.arePropositionShowed());
		assertEquals("normal", app.getStyleAkinator());
		assertFalse(app.isVibratationAvailable());
	}
}
