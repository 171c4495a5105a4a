package com.evriza.capptain.android.sdk.reach;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.reach.activity.CapptainTextAnnouncementActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Receives the announcements of reach campaigns and notifies them one at a time in the system
 * notification area. The notification opens CapptainTextAnnouncementActivity; dismissing it
 * cancels the announcement.
 */
public class CapptainReachAgent {

	enum State { IDLE, NOTIFYING }

	static final String INTENT_EXTRA_ANNOUNCEMENT = "com.evriza.capptain.intent.extra.ANNOUNCEMENT";
	static final String INTENT_ACTION_CANCEL = "com.evriza.capptain.intent.action.ANNOUNCEMENT_CANCEL";
	private static final String CHANNEL_ID = "capptain_reach";
	private static final int NOTIFICATION_ID = 1;

	private static CapptainReachAgent instance;

	final Context context;
	State state = State.IDLE;
	final Notifier notifier = new Notifier();
	/** Announcements received and not notified, oldest first. */
	private final LinkedList<CapptainAnnouncement> queue = new LinkedList<CapptainAnnouncement>();
	private final CurrentActivityListener listener = new CurrentActivityListener(this);
	private long lastId;

	/**
	 * The announcement being notified, and whether the user has it open.
	 */
	final class Notifier {
		CapptainAnnouncement content;
		boolean started;

		/** True while the user has the notified announcement open. */
		boolean isPending() {
			return started;
		}
	}

	private CapptainReachAgent(Context context) {
		this.context = context;
		CapptainActivityManager.getInstance().addCurrentActivityListener(listener);
		AnnouncementCancelReceiver receiver = new AnnouncementCancelReceiver(this);
		IntentFilter filter = new IntentFilter(INTENT_ACTION_CANCEL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	public static synchronized CapptainReachAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null)
			app = context;
		// A new Application (the test host starts one per test) gets a new agent.
		if (instance == null || instance.context != app) {
			if (instance != null)
				CapptainActivityManager.getInstance().removeCurrentActivityListener(instance.listener);
			instance = new CapptainReachAgent(app);
		}
		return instance;
	}

	/**
	 * Queues the announcement of a campaign's reach XML and notifies it when idle.
	 */
	public void receive(String xml) throws IOException, ParserConfigurationException, SAXException {
		queue.add(new CapptainNotifAnnouncement(++lastId, ReachXmlUtils.parseXml(xml)));
		scanContent();
	}

	/**
	 * When idle, notifies the next announcement.
	 */
	void scanContent() {
		if (state != State.IDLE || queue.isEmpty())
			return;
		CapptainAnnouncement content = queue.removeFirst();
		notifier.content = content;
		state = State.NOTIFYING;

		Intent open = new Intent(context, CapptainTextAnnouncementActivity.class)
				.putExtra(INTENT_EXTRA_ANNOUNCEMENT, content)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent cancel = new Intent(INTENT_ACTION_CANCEL)
				.setPackage(context.getPackageName())
				.putExtra(INTENT_EXTRA_ANNOUNCEMENT, content);
		int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"Announcements", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else
			builder = new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(content.getTitle())
				.setContentText(content.getBody())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, (int) content.id, open, flags))
				.setDeleteIntent(PendingIntent.getBroadcast(context, (int) content.id, cancel, flags));
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Removes the notification. An announcement not done waits its turn again, after the others.
	 */
	void clearNotification() {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFICATION_ID);
		if (notifier.content != null)
			queue.add(notifier.content);
		notifier.content = null;
		notifier.started = false;
	}

	/**
	 * The announcement with this id is displayed.
	 */
	void started(long id) {
		if (notifier.content != null && notifier.content.id == id)
			notifier.started = true;
	}

	/**
	 * Ends the content with this id: the next announcement is notified if it was the notified one.
	 * 
	 * @return false if it was done already
	 */
	boolean done(long id) {
		if (notifier.content != null && notifier.content.id == id) {
			notifier.content = null;
			clearNotification();
			state = State.IDLE;
			scanContent();
			return true;
		}
		for (Iterator<CapptainAnnouncement> i = queue.iterator(); i.hasNext();)
			if (i.next().id == id) {
				i.remove();
				return true;
			}
		return false;
	}
}
