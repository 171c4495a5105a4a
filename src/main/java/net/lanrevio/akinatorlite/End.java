/*
 * Shows the end-of-game screen, whose text comes from the "CHOIX" intent extra: any other
 * non-empty value is loaded in the background through EndWS, "-1" picks the CongratHardKey string
 * and an empty or missing value picks CongratNewKey. fillData puts `_txt` into the view and wires
 * the play-again and details buttons, with `details` deciding whether details stays active. `_txt`
 * and `details` are saved with the instance state and refilled from it. Two managed dialogs share
 * one listener that opens a market URL. Analytics sessions open in onStart and close in onStop.
 */
package net.lanrevio.akinatorlite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import net.lanrevio.akinatorlite.apps.EndWS;
import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class End extends CapptainActivity {
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; any other id makes it return
	 * null.
	 */
	static final int DIALOG_JUSTIN_BIEBER = 0;
	static final int DIALOG_FULL_VERSION_ID = 2;
	/**
	 * False only when CHOIX is missing or empty; then the details button is greyed out and
	 * disabled.
	 */
	private Boolean details;
	/**
	 * Written by the worker thread in getContent and read on the UI thread once returnRes runs.
	 */
	private String _txt;
	private ProgressDialog m_ProgressDialog = null;
	private Runnable getContents;
	private GameApp AkiEnvironnement;

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Shared by both purchase buttons of both dialogs; if starting the first market URL
		// throws, for example when no activity handles it, the second URL is opened instead.
		OnClickListener listenerFullVersion = new OnClickListener() {
			public void onClick(View v) {

				getCapptainAgent().sendSessionEvent("Full Version Button",null);
				
				AkiEnvironnement.tap();
				
				try {

					Intent goToMarket = new Intent(Intent.ACTION_VIEW,
							Uri.parse(AkiEnvironnement
									.getFullVersionMarketURL()));
					startActivity(goToMarket);

				} catch (Exception e) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW,
							Uri.parse(AkiEnvironnement
									.getFullVersionAndroidMarketURL()));
					startActivity(goToMarket);

				}
			}
		};

		switch (id) {
		case DIALOG_FULL_VERSION_ID:

			dialog = AkiEnvironnement.buyFullVersionWidget("option", this);
			Button btnFullVersion = (Button) dialog
					.findViewById(R.id.btn_full_version);
			btnFullVersion.setOnClickListener(listenerFullVersion);

			Button btnBuyFullVersion = (Button) dialog
					.findViewById(R.id.image_buy_full_version);
			btnBuyFullVersion.setOnClickListener(listenerFullVersion);

			Button btnClose = (Button) dialog.findViewById(R.id.close_button);
			btnClose.setText(getString(R.string.Close));

			OnClickListener listenerClose = new OnClickListener() {
				public void onClick(View v) {

					// Dismissing keeps the managed dialog, so showDialog with the same id shows it
					// again without rebuilding it.
					dismissDialog(DIALOG_FULL_VERSION_ID);

				}
			};
			btnClose.setOnClickListener(listenerClose);

			return dialog;

		case DIALOG_JUSTIN_BIEBER:

			dialog = AkiEnvironnement.justinBlockedWidget("justinBlocked", this);

			btnFullVersion = (Button) dialog.findViewById(R.id.btn_full_version);
			btnFullVersion.setOnClickListener(listenerFullVersion);

			btnBuyFullVersion = (Button) dialog
					.findViewById(R.id.image_buy_full_version);
			btnBuyFullVersion.setOnClickListener(listenerFullVersion);

			// Unlike the full version dialog, this close button keeps the text from its layout.
			btnClose = (Button) dialog.findViewById(R.id.close_button);
			listenerClose = new OnClickListener() {
				public void onClick(View v) {

					dismissDialog(DIALOG_JUSTIN_BIEBER);

				}
			};
			btnClose.setOnClickListener(listenerClose);

			return dialog;

		default:
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		details = true;
		GoogleAnalyticsTracker tracker = Tracker.getInstance()
				.getTracker();
		
		
		if (tracker != null) {

			tracker.trackPageView("/Fin");
			tracker.dispatch();
		}

		// The application object holds game state shared across screens; registering this activity
		// comes before the widgets that use it.
		AkiEnvironnement = (GameApp) getApplicationContext();
		AkiEnvironnement.setActivity(this);

		setContentView(R.layout.end);

		try {
			// A NullPointerException here is swallowed so a missing face image does not stop the
			// screen from opening.
			AkiEnvironnement.ImageViewAkinator(AkiEnvironnement
					.set_aki_face_id(15));
		} catch (NullPointerException e) {
		}
		// A fresh start reads the intent, and so does a recreation that came before the text had
		// loaded. Otherwise onRestoreInstanceState refills the view from the saved "TXT" and
		// "DETAILS" values.
		if (savedInstanceState == null || savedInstanceState.getString("TXT") == null) {

			final String _choix = getIntent().getExtras().getString("CHOIX");

			details = true;

			// Example: CHOIX "42" loads text in the background; "-1" shows CongratHardKey with
			// details still true; null or "" shows CongratNewKey with details false.
			if ((_choix != null) && (!"".equals(_choix))) {
				if (!"-1".equals(_choix)) {
					// Load the end text in the background, then fill the view on the UI thread
					getContents = new Runnable() {
						public void run() {
							getContent(_choix);
						}
					};


					Thread thread = new Thread(null, getContents, "Load...");
					thread.start();
					// Started after the thread; returnRes dismisses it once the text is in place.
					m_ProgressDialog = ProgressDialog.show(this,
							getString(R.string.PleaseWait),
							getString(R.string.LoadKey), false);

				} else {

					_txt = getString(R.string.CongratHardKey);
					fillData();
				}

			} else {
				_txt = getString(R.string.CongratNewKey);
				details = false;
				fillData();

			}

		}

	}

	private Runnable returnRes = new Runnable() {
		public void run() {
			// A screen destroyed meanwhile, by a rotation for example, is left alone.
			if (isDestroyed()) return;
			fillData();
			m_ProgressDialog.dismiss();
		}
	};

	/**
	 * Runs on the worker thread; if the call throws, `_txt` keeps its earlier value (null on a
	 * fresh start) and returnRes still runs, so the progress dialog is dismissed either way.
	 */
	private void getContent(String id_choix) {
		try {

			EndWS WS = new EndWS(getBaseContext());
			_txt = WS.getContent(id_choix);

		} catch (Exception e) {
			FunctionAkinator.Log("e", "BACKGROUND_PROC", e);
		}
		runOnUiThread(returnRes);
	}

	private void fillData() {

		final TextView txt_parchemin = (TextView) findViewById(R.id.question);
		txt_parchemin.setText(_txt);

		final Button btnPlayAgain = (Button) findViewById(R.id.btn_playagain);
		final Button btnDetails = (Button) findViewById(R.id.btn_details);

		// With details off, play again is widened to 220 to fill the space.
		if (details && (btnDetails != null)) {

			btnDetails.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AkiEnvironnement.tap();
					
					// Only the full version opens Details; the light version shows the purchase
					// dialog and stays here.
					if (AkiEnvironnement.isLightVersion()) {

						buyFullVersion();

					} else {
						Intent showdetail = new Intent(End.this,
								Details.class);
						startActivity(showdetail);
						finish();
					}
				}
			});

		} else {
			btnDetails.setTextColor(Color.parseColor("#a0a0a0"));
			btnDetails.setClickable(false);

			btnPlayAgain.setWidth(220);
		}

		btnPlayAgain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AkiEnvironnement.tap();
				// Resources are freed before either the blocked dialog or a new Game.
				AkiEnvironnement.freeRessource();

				if (AkiEnvironnement.isJustinBlocked()) {
					justinBieber();
					return;
				}
				Intent newgame = new Intent(End.this, Game.class);
				startActivity(newgame);
				finish();
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// May save null while text is still loading, which makes onCreate read the intent again.
		outState.putString("TXT", _txt);
		outState.putBoolean("DETAILS", details);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_txt = savedInstanceState.getString("TXT");
		details = savedInstanceState.getBoolean("DETAILS");
		fillData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back frees shared resources and finishes; returning true consumes the key so the
			// default handling does not run.
			AkiEnvironnement.freeRessource();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period is one session.
		FlurryAgent.onStartSession(this, AkiEnvironnement.getFlurryLicence());
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	public void justinBieber() {
		this.showDialog(DIALOG_JUSTIN_BIEBER);
	}
	
	public void buyFullVersion() {
		this.showDialog(DIALOG_FULL_VERSION_ID);
	}

}
