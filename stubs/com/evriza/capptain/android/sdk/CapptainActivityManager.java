package com.evriza.capptain.android.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Capptain SDK's activity manager: knows the activity in front (told by
 * CapptainActivity) and tells its listeners each time it changes.
 */
public class CapptainActivityManager {

	public interface Listener {
		void onCurrentActivityChanged(WeakReference<Activity> activityRef, String action);
	}

	private static final CapptainActivityManager instance = new CapptainActivityManager();

	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
	private final List<Listener> listeners = new ArrayList<Listener>();

	public static CapptainActivityManager getInstance() {
		return instance;
	}

	public WeakReference<Activity> getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * @param activity the activity now in front, null when none is
	 * @param action what happened, "resume" or "pause"
	 */
	public void setCurrentActivity(Activity activity, String action) {
		currentActivity = new WeakReference<Activity>(activity);
		// A copy, as a listener may add or remove listeners.
		for (Listener listener : new ArrayList<Listener>(listeners))
			listener.onCurrentActivityChanged(currentActivity, action);
	}

	public void addCurrentActivityListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeCurrentActivityListener(Listener listener) {
		listeners.remove(listener);
	}
}
