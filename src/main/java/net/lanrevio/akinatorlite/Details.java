/*
 * Shows a list of details fetched from a web service. onCreate starts a background thread that
 * calls DetailsWS and stores the result in m_orders while a progress dialog covers the screen. The
 * thread then posts returnRes to the UI thread, which builds an OrderAdapter from m_orders and
 * dismisses the dialog. The New Game button sends a Capptain event and closes the screen.
 */
package net.lanrevio.akinatorlite;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.util.ArrayList;

import net.lanrevio.akinatorlite.apps.DetailsWS;
import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.data.FunctionAkinator;
import net.lanrevio.akinatorlite.data.Order;
import net.lanrevio.akinatorlite.data.OrderAdapter;

public class Details extends ListActivity {

	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Written by the loader thread and read on the UI thread only after runOnUiThread posts
	 * returnRes; stays null if the fetch throws.
	 */
	private ArrayList<Order> m_orders = null;
	private Runnable viewOrders;
	private GameApp AkiEnvironnement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
		if (t != null){
			t.trackPageView("/Details");
			t.dispatch();
		}

		AkiEnvironnement = (GameApp) getApplicationContext();
		AkiEnvironnement.setActivity(this);

		setContentView(R.layout.details);

		// Loads on every creation, so a recreated screen (after a rotation) shows the list again.
		viewOrders = new Runnable() {
			public void run() {
				getDetails();
			}
		};

		// The thread can start before the progress dialog exists, because returnRes is queued on
		// the UI thread and cannot run until onCreate returns, and by then m_ProgressDialog has
		// been set.
		Thread thread = new Thread(null, viewOrders, "Loadings details");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(Details.this,
				getString(R.string.PleaseWait),
				getString(R.string.LoadKey), false);

		// Only a fresh start is counted.
		if (savedInstanceState == null) {
			// Log to Flurry
			FlurryAgent.onEvent("Details");
			GoogleAnalyticsTracker tracker = Tracker.getInstance().getTracker();
			if (tracker != null) {
				tracker.trackEvent("Clicks", // Category
						"Button", // Action
						"Details", // Label
						77); // Value
			}
		}
		final Button btNewGame = (Button) findViewById(R.id.BtnNewGame);
		btNewGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sending event to Capptain
				CapptainAgent.getInstance(Details.this).sendEvent(
						"Details New Game Button", null);

				btNewGame.setTextColor(Color.parseColor("#B1B5C1"));
				// Finishing returns to the previous activity on the back stack.
				AkiEnvironnement.tap();
				finish();
			}
		});
	}

	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			// A screen destroyed meanwhile, by a rotation for example, is left alone.
			if (isDestroyed()) return;
			displayDetails();
			m_ProgressDialog.dismiss();

		}
	};

	private void getDetails() {
		try {
			DetailsWS ws = new DetailsWS(getBaseContext());
			m_orders = ws.get_data();
		} catch (Exception e) {
			FunctionAkinator.Log("e", "BACKGROUND_PROC", e);
		}
		runOnUiThread(returnRes);
	}

	private void displayDetails() {
		// Passing this twice gives the adapter the activity as its context and as a separate
		// constructor argument.
		OrderAdapter m_adapter = new OrderAdapter(this, R.layout.row, m_orders, this);
		setListAdapter(m_adapter);
		m_adapter.notifyDataSetChanged();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		FunctionAkinator.Log("e", "onLowMemory Details");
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
}
