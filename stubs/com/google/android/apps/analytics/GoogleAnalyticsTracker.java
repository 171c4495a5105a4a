package com.google.android.apps.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics tracker. Nothing is sent: page views and events are kept in
 * lists a test can read.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public final List<String> pageViews = new ArrayList<String>();
	/** Each event as "category/action/label/value". */
	public final List<String> events = new ArrayList<String>();
	public int dispatches;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void trackPageView(String page) {
		pageViews.add(page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
	}

	public void dispatch() {
		dispatches++;
	}

	public void stop() {
	}
}
