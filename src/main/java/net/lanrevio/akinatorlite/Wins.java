/*
 * Drives the screen shown at the end of a won game. onCreate builds the layout and ad banner and
 * takes the shared GameApp application object. On a fresh start only, it also loads data on a
 * background thread and vibrates from a one-shot timer. When loading ends, returnRes runs fillData
 * on the UI thread. fillData also runs from every onResume, filling in the text and binding the
 * buttons: details, new game, sharing and customising, with the full-version dialogs from
 * onCreateDialog taking their place in the light version.
 */
package net.lanrevio.akinatorlite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.util.Timer;
import java.util.TimerTask;

import net.lanrevio.ads.AdWhirlConfigurator;
import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.WinsWS;
import net.lanrevio.akinatorlite.data.FunctionAkinator;
import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;
import net.lanrevio.akinatorlite.facebook.MainFacebookActivity;

public class Wins extends CapptainActivity {

	/**
	 * Shared application state, assigned in onCreate; every other method, the dialogs and onStart
	 * read it, so none of them may run before onCreate.
	 */
	private GameApp AkiEnvironnement;
	/**
	 * Created only on a fresh start and stays null after a restore; only the loader thread and
	 * returnRes, both started alongside it, dismiss it.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private Runnable getContents;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; any other id makes
	 * onCreateDialog return null.
	 */
	static final int DIALOG_JUSTIN_BIEBER = 0;
	static final int DIALOG_FULL_VERSION_ID = 2;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Tries the first market URL; if starting that activity throws, for example because no app
		// handles the URI, it opens the second URL instead. Both dialogs share this listener.
		View.OnClickListener listenerFullVersion = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCapptainAgent().sendSessionEvent("Full Version Button", null);
				AkiEnvironnement.tap();
				try {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(AkiEnvironnement.getFullVersionMarketURL()));
					startActivity(goToMarket);
				} catch (Exception e) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(AkiEnvironnement.getFullVersionAndroidMarketURL()));
					startActivity(goToMarket);
				}
			}
		};
		// Android builds each dialog once per id and reuses it on later showDialog calls, so these
		// listeners are bound only the first time.
		switch (id) {
		case DIALOG_FULL_VERSION_ID:
			dialog = AkiEnvironnement.buyFullVersionWidget("option", this);
			Button btn = (Button) dialog.findViewById(R.id.btn_full_version);
			btn.setOnClickListener(listenerFullVersion);

			Button btn1 = (Button) dialog.findViewById(R.id.image_buy_full_version);
			btn1.setOnClickListener(listenerFullVersion);

			Button btn2 = (Button) dialog.findViewById(R.id.close_button);
			btn2.setText(getString(R.string.Close));
			View.OnClickListener listenerClose = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismissDialog hides the dialog but keeps it cached, so the next
					// buyFullVersion shows the same instance.
					dismissDialog(DIALOG_FULL_VERSION_ID);
				}
			};
			btn2.setOnClickListener(listenerClose);
			break;

		case DIALOG_JUSTIN_BIEBER:
			dialog = AkiEnvironnement.justinBlockedWidget("justinBlocked", this);
			Button btnFullVersionJB = (Button) dialog.findViewById(R.id.btn_full_version);
			btnFullVersionJB.setOnClickListener(listenerFullVersion);

			Button btnImageFullVersionJB = (Button) dialog.findViewById(R.id.image_buy_full_version);
			btnImageFullVersionJB.setOnClickListener(listenerFullVersion);

			Button btnCloseJB = (Button) dialog.findViewById(R.id.close_button);
			View.OnClickListener listenerCloseJB = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_JUSTIN_BIEBER);
				}
			};
			btnCloseJB.setOnClickListener(listenerCloseJB);
			break;
		default:
			dialog = null;
		}

		return dialog;

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker may be absent; the page view is recorded and sent at once only when it
		// exists.
		GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
		if (t != null) {
            t.trackPageView("/F\u00e9licitations");
            t.dispatch();
        }
		
		
		this.setContentView(R.layout.win);
		AdWhirlConfigurator adConfigurator = new AdWhirlConfigurator(this, this.getResources().getString(R.string.adwhirl_key));
		AdWhirlLayout adWhirlLayout = adConfigurator.getAdWhirlLayout();

		final RelativeLayout root = (RelativeLayout) this.findViewById(R.id.RelativeLayout01);
		root.addView(adWhirlLayout);

		if (adWhirlLayout != null) {
			adConfigurator.configurate(23, AdWhirlTargeting.Gender.MALE, new String[] { "games", "online", "gaming" }, "94123", false);
		} else {
			Log.d("coucou", "adWhirl is null");
		}
		// The application object must be a GameApp, or this cast throws and the screen cannot
		// start.
		AkiEnvironnement = (GameApp) getApplicationContext();
		AkiEnvironnement.setActivity(this);
		AkiEnvironnement.decreaseNumberOfGameWonLeft();
		Button btnDetails = (Button) findViewById(R.id.btn_details);
		Button btnPlayAgain = (Button) findViewById(R.id.btn_playagain);
		// Each button gets at least half the screen width, e.g. 480 gives 240 pixels each.
		int width_screen = AkiEnvironnement.getWidth_screen();

		btnDetails.setMinimumWidth(width_screen / 2);
		btnPlayAgain.setMinimumWidth(width_screen / 2);

		AkiEnvironnement.ImageViewAkinator(AkiEnvironnement.set_aki_face_id(18));

		// A restored instance skips the progress dialog, the download and the vibration; only
		// onResume's fillData refreshes it.
		if (savedInstanceState == null) {

			m_ProgressDialog = ProgressDialog.show(Wins.this, getString(R.string.PleaseWait), getString(R.string.LoadKey), false);
			this.getContents = new Runnable() {
				@Override
				public void run() {

					try {
						// The request URL is the server base followed by whatever getDetails
						// returns.
						String url = AkiEnvironnement.getRescueServeurURL() + AkiEnvironnement.getDetails();

						GetDataFromTheWeb.getContentFrom(url);
						WinsWS ws = new WinsWS(getBaseContext());
						ws.get_data();
					} catch (NullPointerException ne) {
						return;
					} finally {

						// fillData touches views, so it has to be posted to the UI thread rather
						// than run on this worker thread.
						runOnUiThread(returnRes);
						m_ProgressDialog.dismiss();
					}
				}
			};
			Thread thread = new Thread(null, this.getContents, "Load...");
			thread.start();
			// The task fires once after 200 ms on the Timer's own thread, so the sleeps in win
			// never block the UI and the vibration overlaps the download.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					win();
				}
			};
			timer.schedule(task, 200);
		}
		GameApp.printUsedMemory();
	}

	/**
	 * Initialised when the object is constructed, before onCreate starts the loader thread, so it
	 * is always set when that thread posts it.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			fillData();
			m_ProgressDialog.dismiss();
		}
	};

	/**
	 * Runs from onResume and again after loading, each time re-reading the texts and rebinding
	 * every listener, so the message shows getTime and getDate as of the latest call.
	 */
	private void fillData() {

		TextView txt_parchemin = (TextView) findViewById(R.id.question);
		txt_parchemin.setText(getString(R.string.YoupiKey) + " " + getString(R.string.alreadyPlayed, AkiEnvironnement.getTime()) + " " + AkiEnvironnement.getDate());

		final Button btndetails = (Button) findViewById(R.id.btn_details);
		btndetails.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AkiEnvironnement.tap();
				if (AkiEnvironnement.isLightVersion()) {
					buyFullVersion();
				} else {
					// The grey colour marks the button as used until onResume restores the dark
					// colour.
					btndetails.setTextColor(Color.parseColor("#B1B5C1"));
					AkiEnvironnement.tap();
					Intent showdetail = new Intent(Wins.this, Details.class);
					startActivity(showdetail);
				}
			}
		});

		final Button btnPlayAgain = (Button) findViewById(R.id.btn_playagain);
		btnPlayAgain.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While isJustinBlocked is true, a tap opens the blocking dialog instead of a new
				// game.
				if (AkiEnvironnement.isJustinBlocked()) {
					justinBieber();
				} else {
					btnPlayAgain.setTextColor(Color.parseColor("#B1B5C1"));
					AkiEnvironnement.tap();
					Intent JEUX = new Intent(Wins.this, Game.class);
					// Finishing and freeing shared resources before starting Game means Back from
					// the new game does not return to this screen.
					finish();
					AkiEnvironnement.freeRessource();
					startActivity(JEUX);
				}
			}
		});

		// Partage facebook et autres
		View.OnClickListener listenerFullVersion = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AkiEnvironnement.tap();
				try {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(AkiEnvironnement.getFullVersionMarketURL()));
					startActivity(goToMarket);
				} catch (Exception e) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(AkiEnvironnement.getFullVersionAndroidMarketURL()));
					startActivity(goToMarket);
				}
			}
		};

		// Only this button is null-checked, so the layout may lack it; the other buttons below
		// must exist or binding throws.
		Button btnFullVersion = (Button) findViewById(R.id.btnFullVersion);
		if (btnFullVersion != null) {
			btnFullVersion.setOnClickListener(listenerFullVersion);
			btnFullVersion.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.market), null, null, null);
		}

		Button btnShare = (Button) findViewById(R.id.btnShare);
		ImageButton ImgBtnShare = (ImageButton) findViewById(R.id.ImgBtnFacebook);
		// One listener serves both the text button and the image button, as the customise pair
		// does below.
		View.OnClickListener listenerFacebook = FunctionAkinator.get_ListenerShare(this);
		btnShare.setOnClickListener(listenerFacebook);
		ImgBtnShare.setOnClickListener(listenerFacebook);

		Button btnPerso = (Button) findViewById(R.id.btnPersonnaliser);
		ImageButton imgBtnPerso = (ImageButton) findViewById(R.id.ImgBtnPerso);
		View.OnClickListener listenerPerso = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AkiEnvironnement.tap();
				if (AkiEnvironnement.isLightVersion()) {
					buyFullVersion();
				} else {
					Intent Personnalisation = new Intent(Wins.this, Personnaliser.class);
					startActivity(Personnalisation);
				}
			}
		};
		btnPerso.setOnClickListener(listenerPerso);
		imgBtnPerso.setOnClickListener(listenerPerso);

	}

	/**
	 * Vibrator.vibrate returns immediately, so each 500 ms sleep leaves a 300 ms pause after a 200
	 * ms buzz: three short buzzes, then an 800 ms one.
	 */
	public void win() {
		if (AkiEnvironnement.isVibratationAvailable()) {

			Vibrator Levibreur = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			Levibreur.vibrate(200);
			try {
				Thread.sleep(500);
				Levibreur.vibrate(200);
				Thread.sleep(500);
				Levibreur.vibrate(200);
				Thread.sleep(500);
				Levibreur.vibrate(800);
			} catch (InterruptedException e) {
				FunctionAkinator.Log("e", "vibre", e);
			}

		}
	}

	// Partage Apres une victoire uniquement
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the sharing menu from R.menu.wins visible.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.wins, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Gère le clic sur un élément
		boolean handled = false;

		// Items other than the two sharing entries leave handled false, so the framework continues
		// its default handling.
		switch (item.getItemId()) {
		case R.id.ShFacebook:
			getCapptainAgent().sendSessionEvent("Facebook Sharing Button", null);
			Intent FacebookConnect = new Intent(Wins.this, MainFacebookActivity.class);
			// The name to show travels to the Facebook screen under the extra key
			// GUESSED_PERSONNE.
			FacebookConnect.putExtra("GUESSED_PERSONNE", AkiEnvironnement.getNom_a_afficher());
			startActivity(FacebookConnect);
			handled = true;
			break;

		case R.id.ShOther:
			getCapptainAgent().sendSessionEvent("Other Sharing Button", null);
			FunctionAkinator.shareApps(Wins.this, getBaseContext(), AkiEnvironnement.getNom_a_afficher(), AkiEnvironnement.getId_image_personnalise());
			GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
			if (t != null) {
				t.trackPageView("/Partage");
				t.dispatch();
			}
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		FunctionAkinator.Log("OnResume");
		// Registers this activity with the shared object again on every return to the foreground.
		AkiEnvironnement.setActivity(this);
		fillData();
		final Button btndetails = (Button) findViewById(R.id.btn_details);
		// Undoes the grey set when Details was tapped.
		btndetails.setTextColor(Color.parseColor("#3B372C"));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back button frees resources and closes the activity
			AkiEnvironnement.freeRessource();
			finish();
			return true;
		}
		// Other keys, such as Menu (the sharing entries) and volume, go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		FunctionAkinator.Log("e", "onLowMemory Win");
		// Unlike the Back key, this exit does not call freeRessource.
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The session opened here is closed in onStop; AkiEnvironnement is already set because
		// onCreate runs before onStart.
		FlurryAgent.onStartSession(this, AkiEnvironnement.getFlurryLicence());
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void justinBieber() {
		// Called from the play-again listener; the dialog is built in onCreateDialog.
		showDialog(DIALOG_JUSTIN_BIEBER);
	}

	public void buyFullVersion() {
		// Called from the details and customise listeners in the light version.
		showDialog(DIALOG_FULL_VERSION_ID);
	}

}
