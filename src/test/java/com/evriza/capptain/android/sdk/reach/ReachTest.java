/*
 * Drives reach campaigns end to end under Robolectric: CapptainServerStandIn.push delivers
 * campaign XML, the tests read the one posted notification, open its content intent as a
 * CapptainTextAnnouncementActivity and click its buttons. The assertions check that campaigns are
 * notified one at a time, that the next queued campaign appears once the current one is acted on,
 * exited or dismissed, and how many events CapptainAgent records. setUp empties that event list so
 * each test counts from zero.
 */
package com.evriza.capptain.android.sdk.reach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.reach.activity.CapptainTextAnnouncementActivity;

import net.lanrevio.akinatorlite.R;
import net.lanrevio.akinatorlite.Saved;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReachTest {

	Application app;
	CapptainAgent events;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		events = CapptainAgent.getInstance(app);
		events.events.clear();
	}

	/**
	 * Builds a campaign in the reach namespace; the action element is added only when action is
	 * non-null and the exit element only when exit is non-null. For example, xml("Two", null,
	 * null, null) gives title "Two", body "Body of Two" and no buttons.
	 */
	static String xml(String title, String action, String url, String exit) {
		return "<campaign xmlns=\"urn:evriza:ermin:reach:0\"><announcement><title>" + title
				+ "</title><body>Body of " + title + "</body></announcement>"
				+ (action == null ? "" : "<action><label>" + action + "</label><url>" + url + "</url></action>")
				+ (exit == null ? "" : "<exit><label>" + exit + "</label></exit>") + "</campaign>";
	}

	/**
	 * Fails unless exactly one notification is posted, which is how the tests check that queued
	 * campaigns wait their turn.
	 */
	Notification shown() {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	String shownTitle() {
		return shown().extras.getString(Notification.EXTRA_TITLE);
	}

	int notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).size();
	}

	/**
	 * Opens the announcement as a tap on the notification would: it takes the intent saved in the
	 * content PendingIntent, checks its target and builds that activity with it.
	 */
	CapptainTextAnnouncementActivity open() {
		Intent i = shadowOf(shown().contentIntent).getSavedIntent();
		assertEquals(CapptainTextAnnouncementActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(CapptainTextAnnouncementActivity.class, i).setup().get();
	}

	static String text(CapptainTextAnnouncementActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Round-trips the announcement through a Parcel, giving a separate object with the same
	 * content, so a test can act on one campaign through two objects.
	 */
	static CapptainAnnouncement copy(CapptainAnnouncement a) {
		Parcel p = Parcel.obtain();
		a.writeToParcel(p, 0);
		p.setDataPosition(0);
		return (CapptainAnnouncement) CapptainAnnouncement.CREATOR.createFromParcel(p);
	}

	@Test
	public void campaignShownThenAction() throws Exception {
		// Registers a browser for http VIEW intents so that the campaign's action URL resolves to
		// an activity.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

		CapptainServerStandIn.push(app, xml("Sale", "Go", "http://example.org/sale", "Later"));
		assertEquals("Sale", shownTitle());
		CapptainTextAnnouncementActivity a = open();
		assertEquals("Sale", text(a, R.id.title));
		assertEquals("Body of Sale", text(a, R.id.body));
		assertEquals("Go", text(a, R.id.action));
		assertEquals("Later", text(a, R.id.exit));
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_bar).getVisibility());

		// The action click must start a VIEW of the campaign URL, finish the screen, record
		// exactly one event and remove the notification.
		a.findViewById(R.id.action).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/sale", view.getDataString());
		assertTrue(a.isFinishing());
		assertEquals(1, events.events.size());
		assertEquals(0, notifications());
	}

	@Test
	public void exitDismissAndCampaignWithoutButtons() throws Exception {
		CapptainServerStandIn.push(app, xml("One", "Go", "http://example.org/1", "Later"));
		CapptainServerStandIn.push(app, xml("Two", null, null, null));
		CapptainServerStandIn.push(app, xml("Three", null, null, "Close"));
		CapptainTextAnnouncementActivity a = open();
		// Exit finishes the screen without recording an event, and only then is the queued
		// campaign "Two" notified.
		a.findViewById(R.id.exit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(0, events.events.size());
		assertEquals("Two", shownTitle());

		a = open();
		assertEquals(View.GONE, a.findViewById(R.id.button_bar).getVisibility());
		// Sends the notification's delete intent as a swipe would; idling the main looper delivers
		// the broadcast before the next title is read.
		app.sendBroadcast(shadowOf(shown().deleteIntent).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Three", shownTitle());
		assertEquals(View.VISIBLE, open().findViewById(R.id.button_bar).getVisibility());
	}

	@Test
	public void noActivityInFrontShowsTheNextCampaign() throws Exception {
		CapptainServerStandIn.push(app, xml("One", null, null, null));
		CapptainServerStandIn.push(app, xml("Two", null, null, null));
		// After an app screen starts and pauses, "Two" is expected in place of "One"; pausing the
		// announcement screen itself then leaves "Two" posted.
		Robolectric.buildActivity(Saved.class).setup().pause();
		assertEquals("Two", shownTitle());
		Robolectric.buildActivity(CapptainTextAnnouncementActivity.class, shadowOf(shown().contentIntent).getSavedIntent())
				.setup().pause();
		assertEquals("Two", shownTitle());
	}

	@Test
	public void cancelCountsOnce() throws Exception {
		CapptainServerStandIn.push(app, xml("One", "Go", "http://example.org/1", null));
		CapptainServerStandIn.push(app, xml("Two", null, null, null));
		CapptainServerStandIn.push(app, xml("Three", null, null, null));
		// Acknowledging a parcel copy, then cancelling and acknowledging the original, must still
		// record one event and move the queue on exactly once.
		CapptainAnnouncement one = CapptainReachAgent.getInstance(app).notifier.content;
		copy(one).acknowledge(app);
		one.cancel(app);
		one.acknowledge(app);
		assertEquals(1, events.events.size());
		assertEquals("Two", shownTitle());
		CapptainAnnouncement two = copy(CapptainReachAgent.getInstance(app).notifier.content);
		two.cancel(app);
		// A second cancel must not skip a campaign: "Three" is shown next.
		two.cancel(app);
		assertEquals("Three", shownTitle());
	}

	@Test
	public void readsReachXml() throws Exception {
		// Only elements in the reach namespace are read, so o:action yields null label and URL;
		// the empty body reads as null, and the title's numeric character references are expected
		// to resolve to "AAb".
		CapptainAnnouncement a = new CapptainNotifAnnouncement(1, ReachXmlUtils.parseXml(
				"<c xmlns=\"urn:evriza:ermin:reach:0\" xmlns:o=\"urn:other\"><announcement><title>&#65;&#x41;b</title>"
						+ "<body/></announcement><o:action><url>http://other</url></o:action><exit><label>No</label></exit></c>"));
		assertEquals("AAb", a.getTitle());
		assertNull(a.getBody());
		assertNull(a.getActionLabel());
		assertNull(a.getActionURL());
		assertEquals("No", a.getExitLabel());
	}
}
