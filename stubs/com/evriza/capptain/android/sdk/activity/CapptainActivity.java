package com.evriza.capptain.android.sdk.activity;

import android.app.Activity;

import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.CapptainAgent;

/**
 * Stand-in for the Capptain SDK's base activity: gives the agent and tells CapptainActivityManager
 * which activity is in front.
 */
public class CapptainActivity extends Activity {

	public CapptainAgent getCapptainAgent() {
		return CapptainAgent.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CapptainActivityManager.getInstance().setCurrentActivity(this, "resume");
	}

	@Override
	protected void onPause() {
		CapptainActivityManager.getInstance().setCurrentActivity(null, "pause");
		super.onPause();
	}
}
