/*
 * Asks whether to keep playing: onCreate clears the custom image path and photo bitmap held in
 * GameApp, shows face image 16 and wires the two buttons. Yes opens the Game activity and closes
 * this screen; No adds one to the played and global game counters, then opens ShowListProposition.
 * Back frees GameApp resources and finishes, and onDestroy detaches the drawables and removes the
 * views.
 */
package net.lanrevio.akinatorlite;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class Continues extends CapptainActivity {

	private GameApp AkiEnvironnement;
	/**
	 * Stays null until onDestroy looks it up.
	 */
	private RelativeLayout root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
		if (t != null){
			t.trackPageView("/Continuer");
			t.dispatch();
		}
		
		AkiEnvironnement = (GameApp) getApplicationContext();
		AkiEnvironnement.setActivity(this);
		
		
		// Both resets happen before the layout loads, on every creation of this screen.
		AkiEnvironnement.set_path_image_personnalise("");
		
		AkiEnvironnement.setSrPhotoBitmap(null);
		
		setContentView(R.layout.continues);

		final Button btnYes = (Button) findViewById(R.id.Continue_btn_Yes);
		final Button btnNo = (Button) findViewById(R.id.ContinuebtnNo);


		// An OutOfMemoryError while loading the face image is caught, so the screen still opens
		// without it.
		try {
			AkiEnvironnement.ImageViewAkinator(AkiEnvironnement
					.set_aki_face_id(16));
		} catch (OutOfMemoryError oome) {
		}

		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AkiEnvironnement.tap();
				// The grey text marks the button as pressed; finish after startActivity takes this
				// screen off the back stack, so Back from the game does not return here.
				btnYes.setTextColor(Color.parseColor("#B1B5C1"));
				final Intent game = new Intent(Continues.this, Game.class);
				startActivity(game);
				finish();
				GameApp.printUsedMemory();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AkiEnvironnement.tap();
				btnNo.setTextColor(Color.parseColor("#B1B5C1"));

				// The counters are stored as strings: the current int plus one is concatenated to
				// an empty string, so 4 is saved as "5". Only this No path counts the game.
				AkiEnvironnement.setNbGamePlayed(""
						+ (AkiEnvironnement.getNbGamePlayed() + 1));
				AkiEnvironnement.setNbGlobalGame(""
						+ (AkiEnvironnement.getNbGlobalGame() + 1));

				final Intent showlist = new Intent(Continues.this, ShowListProposition.class);
				startActivity(showlist);
				finish();
				GameApp.printUsedMemory();

			}
		});
		GameApp.printUsedMemory();

	}

	/**
	 * Back frees game resources and closes the screen. Other keys are logged and go on to the
	 * default handling, so volume still works.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AkiEnvironnement.freeRessource();

			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			finish();

		} else {
			FunctionAkinator.Log("touche value : " + keyCode);
			return super.onKeyDown(keyCode, event);
		}

		// Back is consumed here, so the default Back handling does not also run.
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set up Flurry
		FlurryAgent.onStartSession(this, AkiEnvironnement.getFlurryLicence());
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Views are released at destroy, not at stop, so a screen left with Home comes back whole.
		// root must be looked up before unbindDrawables, which reads the field.
		root = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		unbindDrawables();
		if (root != null)
			root.removeAllViews();
		// Only a request to the runtime to collect the views and drawables just released.
		System.gc();
	}

	/**
	 * Clears each drawable's callback so the drawable no longer refers back to its view; each view
	 * is null-checked because findViewById returns null when the id is absent.
	 */
	private void unbindDrawables() {

		if (root != null) {
			Drawable d = root.getBackground();
			d.setCallback(null);
		}

		ImageView akinatorImageView = (ImageView) findViewById(R.id.Akinator);
		if (akinatorImageView != null) {
			Drawable d = akinatorImageView.getDrawable();
			d.setCallback(null);
		}

		TextView TextView01 = (TextView) findViewById(R.id.TextView01);
		if (TextView01 != null) {
			Drawable d = TextView01.getBackground();
			d.setCallback(null);
		}

		LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
		if (LinearLayout01 != null) {
			Drawable d = LinearLayout01.getBackground();
			d.setCallback(null);
		}

	}

}
