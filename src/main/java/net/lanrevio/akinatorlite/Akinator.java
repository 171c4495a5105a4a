/*
 * Runs the home screen: onCreate records a page view, binds the shared GameApp application object,
 * loads user data, then builds the layout with a density-scaled ad banner and a play button. Play,
 * from the button or the menu, first asks GameApp whether play is blocked; if so it shows the
 * managed dialog built in onCreateDialog, otherwise it starts the Game activity. The dialog's
 * buttons open a full-version market page, with a second URL as fallback. onResume refreshes the
 * remaining-games and statistics text from GameApp each time the screen returns. A Flurry session
 * runs from onStart to onStop.
 */
package net.lanrevio.akinatorlite;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import net.lanrevio.ads.AdWhirlConfigurator;
import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.data.FunctionAkinator;
import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

public class Akinator extends CapptainActivity implements AdWhirlLayout.AdWhirlInterface {

	private Button btnPlay;
	static final int DIALOG_JUSTIN_BIEBER = 1;
	/**
	 * Cast from the application context in onCreate before setUI runs, so every listener and
	 * lifecycle method here assumes onCreate has already set it.
	 */
	private GameApp AkiEnvironnement;

	@Override
	protected Dialog onCreateDialog(int id) {

		// Shared by both full-version buttons of the dialog: it sends the Capptain event, plays
		// the tap, then opens the market page.
		View.OnClickListener listenerFullVersion = new View.OnClickListener() {
			public void onClick(View v) {
				// Sending event to Capptain
				getCapptainAgent().sendSessionEvent(
						"Full Version Button", null);
				AkiEnvironnement.tap();
				Intent goToMarket;
				// Any exception from parsing or starting the first URL falls through to the second
				// URL; an exception on that second try is not caught here.
				try {
					goToMarket = new Intent(Intent.ACTION_VIEW,
							Uri.parse(AkiEnvironnement
									.getFullVersionMarketURL()));
					startActivity(goToMarket);
				} catch (Exception e) {
					goToMarket = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(AkiEnvironnement
									.getFullVersionAndroidMarketURL()));
					startActivity(goToMarket);
				}

			}
		};

		Dialog dialog;
		// With managed dialogs, onCreateDialog runs only the first time an id is shown and the
		// same Dialog is reused afterwards, so these listeners are attached once.
		switch (id) {
		case DIALOG_JUSTIN_BIEBER:
			dialog = AkiEnvironnement.justinBlockedWidget("justinBlocked", this);
			Button btn = (Button) dialog.findViewById(R.id.btn_full_version);
			btn.setOnClickListener(listenerFullVersion);

			Button btn1 = (Button) dialog
					.findViewById(R.id.image_buy_full_version);
			btn1.setOnClickListener(listenerFullVersion);

			Button btn2 = (Button) dialog
					.findViewById(R.id.close_button);

			View.OnClickListener listenerCloseJB = new View.OnClickListener() {
				public void onClick(View v) {
					// dismissDialog hides the dialog but keeps it, so the next justinBieber call
					// shows the same instance again.
					dismissDialog(DIALOG_JUSTIN_BIEBER);
				}
			};

			btn2.setOnClickListener(listenerCloseJB);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public void setUI() {
		setContentView(R.layout.akinator);
		
		// AdWhirl
        AdWhirlConfigurator adConfigurator = new AdWhirlConfigurator(this, 
        		getResources().getString(R.string.adwhirl_key));
        
		// The no-argument overload pins the banner to the top and centres it, sized 320x52 times
		// the screen density; at density 1.5 that is 480x78 pixels.
		final AdWhirlLayout adWhirlLayout = adConfigurator.getAdWhirlLayout();
		final RelativeLayout root = (RelativeLayout) findViewById(R.id.LayoutAccueil);

		// Targeting (age 23, male, three keywords, a postal code, test mode off) and the
		// five-minute config expiry are set only when a banner exists.
		if(adWhirlLayout != null) {
			root.addView(adWhirlLayout);
			
			adConfigurator.configurate(23, AdWhirlTargeting.Gender.MALE, 
					new String[]{"games", "online", "gaming"}, 
					"94123", false);
		}
		btnPlay = (Button) findViewById(R.id.btPlay);

		// With no connection the rules text shows the check-connection message and fillData is
		// skipped, so the play button gets no listener; the menu Play item still works.
		if (!GetDataFromTheWeb.getStateInternetConnection(getBaseContext())) {

			TextView error = (TextView) findViewById(R.id.Rules);
			error.setText(getString(R.string.CheckconKey));
		} else {
			fillData();
		}
		
		// The more-games text view may be absent from the layout, and any exception while filling
		// it is swallowed so the rest of the screen is unaffected.
		try{
			TextView txtview = (TextView) findViewById(R.id.more_games_tomorrow);
			if(txtview != null){
				int number_of_game_left = AkiEnvironnement.getNumberOfGameLeftByDefault();
				String txt = number_of_game_left + " " + getString(R.string.more_games_tomorrow);
				txtview.setText(txt);
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Instance tracker view
		GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
		if (t != null){
			t.trackPageView("/Accueil");
			t.dispatch();
		}

		// setActivity and initUserData must run before setUI, because setUI and the listeners it
		// attaches read GameApp state.
		AkiEnvironnement = (GameApp) getApplicationContext();
		AkiEnvironnement.setActivity(this);

		AkiEnvironnement.initUserData();
		setUI();
		AkiEnvironnement.check_memory();
		GameApp.printUsedMemory();
	}

	private void fillData() {
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AkiEnvironnement.isJustinBlocked()) {
					justinBieber();
				} else {

					// The larger text size marks the button as pressed; onResume puts it back to
					// 16 when the user returns.
					btnPlay.setTextSize(20);
					AkiEnvironnement.tap();
					Intent i = new Intent(Akinator.this, Game.class);
					startActivity(i);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// A single NullPointerException catch guards the whole refresh, so a missing view or null
		// value silently stops the rest of it.
		try {
			Log.d("coucou", "resume akinator lite");
			super.onResume();
			AkiEnvironnement.setActivity(this);
			btnPlay.setTextSize(16);

			TextView remained_games = (TextView) findViewById(R.id.remained_games);
			String txt = getString(R.string.remained_games) + " : "
					+ AkiEnvironnement.getNbGameLeft();
			remained_games.setText(txt);

			TextView stat = (TextView) findViewById(R.id.stats);
			txt = "";
			// Statistics appear only when both counts exceed one; for example 5 played and 1 won
			// leaves the text empty.
			if (AkiEnvironnement.getNbGamePlayed() > 1
					&& AkiEnvironnement.getNbGameWon() > 1)
				txt = String.format(getString(R.string.GamePlayedAndWin),
						AkiEnvironnement.getNbGamePlayed(),
						AkiEnvironnement.getNbGameWon());

			try {
				// Either value being non-empty triggers freeRessource; a null from either getter
				// lands in the inner catch, so stat.setText still runs.
				if (!AkiEnvironnement.getSignature().equals("")
						|| !AkiEnvironnement.getNumGame().equals(""))
					AkiEnvironnement.freeRessource();
			} catch (NullPointerException npe) {
			}
			stat.setText(txt);
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		GameApp.printUsedMemory();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

		case R.id.menuOptions:
			Intent option = new Intent(this, Options.class);
			startActivity(option);
			result = true;
			break;

		case R.id.menuPlay:
			if (AkiEnvironnement.isJustinBlocked()) {
				justinBieber();
			} else {
				Intent JEUX = new Intent(this, Game.class);
				startActivity(JEUX);
			}
			result = true;
			break;

		case R.id.menuKill:
			finish();
			result = true;
			break;

		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		FunctionAkinator.Log("e", "onLowMemory Akinator");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process with status 1, and Menu opens the options panel itself.
		// Other keys, such as volume, go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(1);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			return true;
		}

		return super.onKeyDown(keyCode, event);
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
		// Stop tracker view
		GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
		if (t != null) {
			t.stop();
		}
	}

	/**
	 * The first call builds the dialog through onCreateDialog; later calls reuse it.
	 */
	public void justinBieber() {
		showDialog(DIALOG_JUSTIN_BIEBER);
	}

	/**
	 * Required by AdWhirlInterface; no generic ad event needs handling here.
	 */
	public void adWhirlGeneric() {
	}
}
