/*
 * Holds one shared Google Analytics tracker behind a lazily created singleton. The first
 * getInstance call creates the holder and fetches the library's tracker, and later calls return
 * the same holder.
 */
package net.lanrevio.akinatorlite;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Tracker {
	private static Tracker instance = null;
	
	private static GoogleAnalyticsTracker tracker = null;
	
	public static Tracker getInstance(){
		// The tracker is fetched only alongside the first creation of the holder; the private
		// constructor prevents any other instance.
		if(instance == null){
			instance = new Tracker();
			tracker = GoogleAnalyticsTracker.getInstance();
		}
		return instance;
	}
	
	public GoogleAnalyticsTracker getTracker(){
		return tracker;
	}
	
	private Tracker(){
		
	}

}
