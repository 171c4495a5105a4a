package com.evriza.capptain.android.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Capptain SDK's agent. Nothing is sent to a server: event names are kept in
 * lists a test can read.
 */
public class CapptainAgent {

	private static final CapptainAgent instance = new CapptainAgent();

	public final List<String> events = new ArrayList<String>();
	public final List<String> sessionEvents = new ArrayList<String>();

	public static CapptainAgent getInstance(Context context) {
		return instance;
	}

	public void sendEvent(String name, Bundle extras) {
		events.add(name);
	}

	public void sendSessionEvent(String name, Bundle extras) {
		sessionEvents.add(name);
	}
}
