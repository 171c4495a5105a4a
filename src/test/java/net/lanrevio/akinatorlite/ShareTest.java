/*
 * Checks the share actions of the Wins and Saved screens: Saved's buttons, sharing the shown name
 * with other apps through a chooser, attaching a customised picture as a media-store URI, and
 * handing off to MainFacebookActivity. MainFacebookActivity sends to the Facebook app's share
 * activity once the package manager knows one. setUp makes Zorro the guess and Don Diego the name
 * to show, and every share must carry Don Diego.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.facebook.MainFacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	GameApp app;

	@Before
	public void setUp() {
		app = (GameApp) RuntimeEnvironment.getApplication();
		app.setProposition("Zorro");
		app.setNom_a_afficher("Don Diego");
	}

	Wins wins() {
		// Wins reads the play count and date from the app; getLatestDialog must not be null, so
		// Wins shows a dialog, and the test waits for it to close.
		app.setTime("3");
		app.setDate("today");
		Wins w = Robolectric.buildActivity(Wins.class).setup().get();
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return w;
	}

	static Intent shared(Activity a) {
		// ShOther starts a chooser wrapping an ACTION_SEND whose text is the display name, not the
		// proposition.
		assertTrue(shadowOf(a).clickMenuItem(R.id.ShOther));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Don Diego", send.getStringExtra(Intent.EXTRA_TEXT));
		return send;
	}

	@Test
	public void savedButtons() {
		Saved saved = Robolectric.buildActivity(Saved.class).setup().get();
		assertEquals("Don Diego", ((TextView) saved.findViewById(R.id.nom_proposition)).getText().toString());
		// Share opens one more window instead of a screen, so the test counts root views before
		// and after.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		saved.findViewById(R.id.btnShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
		assertNotNull(shadowOf(saved).getOptionsMenu().findItem(R.id.ShOther));
		saved.findViewById(R.id.btnPersonnaliser).performClick();
		// Personnaliser starts and Saved finishes.
		TestSupport.next(saved, Personnaliser.class);
		assertTrue(saved.isFinishing());

		saved = Robolectric.buildActivity(Saved.class).setup().get();
		saved.findViewById(R.id.btnReplay).performClick();
		// Replay only finishes Saved and starts nothing.
		assertTrue(saved.isFinishing());
		assertNull(shadowOf(saved).getNextStartedActivity());
	}

	@Test
	public void shareWithOtherApps() {
		// Without a custom picture, Wins shares text only.
		assertNull(shared(wins()).getParcelableExtra(Intent.EXTRA_STREAM));
		app.setId_image_personnalise(7);
		Saved saved = Robolectric.buildActivity(Saved.class).setup().get();
		Uri picture = shared(saved).getParcelableExtra(Intent.EXTRA_STREAM);
		// Id 7 becomes the last path segment of an images URI under the external media store.
		assertEquals(7, Long.parseLong(picture.getLastPathSegment()));
		assertTrue(picture.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
	}

	@Test
	public void shareOnFacebook() throws Exception {
		Saved saved = Robolectric.buildActivity(Saved.class).setup().get();
		assertTrue(shadowOf(saved).clickMenuItem(R.id.ShFacebook));
		// With no Facebook app known, ShFacebook still starts MainFacebookActivity and passes the
		// name as GUESSED_PERSONNE.
		assertEquals("Don Diego", TestSupport.next(saved, MainFacebookActivity.class).getIntent().getStringExtra("GUESSED_PERSONNE"));

		// Registers a Facebook share activity that accepts plain-text ACTION_SEND, so the package
		// manager can resolve it.
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(facebook);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(facebook, filter);
		Wins w = wins();
		assertTrue(shadowOf(w).clickMenuItem(R.id.ShFacebook));
		MainFacebookActivity fb = TestSupport.next(w, MainFacebookActivity.class);
		// The feed button sends an ACTION_SEND aimed at the Facebook package, with text containing
		// the name.
		fb.findViewById(R.id.feedButton).performClick();
		Intent share = shadowOf(fb).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Don Diego"));
	}
}
