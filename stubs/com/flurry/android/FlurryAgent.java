package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry analytics SDK. Nothing is sent: sessions and events are kept in lists a
 * test can read.
 */
public class FlurryAgent {

	/** "start" and "end", one per session call. */
	public static final List<String> sessions = new ArrayList<String>();
	public static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String apiKey) {
		sessions.add("start");
	}

	public static void onEndSession(Context context) {
		sessions.add("end");
	}

	public static void onEvent(String eventId) {
		events.add(eventId);
	}
}
