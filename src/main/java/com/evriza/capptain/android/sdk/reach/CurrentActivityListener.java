/*
 * Reacts to each change of the current activity. In a live activity it hides the notification area
 * view. When no activity remains while the agent is notifying with nothing pending, it returns the
 * agent to idle and clears the notification. Whenever the agent ends up idle, it scans for the
 * next content.
 */
package com.evriza.capptain.android.sdk.reach;

import android.app.Activity;
import android.view.View;

import com.evriza.capptain.android.sdk.CapptainActivityManager;

import java.lang.ref.WeakReference;

final class CurrentActivityListener implements CapptainActivityManager.Listener {

	private CapptainReachAgent agent;

	CurrentActivityListener(CapptainReachAgent agent) {
		this.agent = agent;
	}

	@Override
	public final void onCurrentActivityChanged(
			WeakReference<Activity> activityRef, String action) {

		// Hide notification area in the current activity.
		Activity activity = activityRef.get();
		if (activity != null) {
			// The id is looked up by name in the application package; getIdentifier gives 0 when
			// absent, and findViewById then yields null.
			View view = activity.findViewById(agent.context.getResources()
					.getIdentifier("capptain_notification_area",
							"id", agent.context.getPackageName()));
			if (view != null)
				view.setVisibility(View.GONE);
		} else if (agent.state == CapptainReachAgent.State.NOTIFYING
				&& !agent.notifier.isPending()) {
			// No current activity while notifying: go back to idle.
			agent.state = CapptainReachAgent.State.IDLE;
			agent.clearNotification();
		}

		// Process next content when idle.
		if (agent.state == CapptainReachAgent.State.IDLE)
			agent.scanContent();
	}
}
