/*
 * Reads the announcement parcelled under the ANNOUNCEMENT extra of each received broadcast and
 * cancels it using the receiving context.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AnnouncementCancelReceiver extends BroadcastReceiver {

	private CapptainReachAgent agent;

	AnnouncementCancelReceiver(CapptainReachAgent agent) {
		this.agent = agent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		CapptainReachContent current = intent
				.getParcelableExtra("com.evriza.capptain.intent.extra.ANNOUNCEMENT");
		current.cancel(context);
	}
}
