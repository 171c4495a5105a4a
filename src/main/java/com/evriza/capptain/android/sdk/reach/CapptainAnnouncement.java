package com.evriza.capptain.android.sdk.reach;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evriza.capptain.android.sdk.CapptainAgent;

import org.w3c.dom.Element;

/**
 * An announcement read from a campaign's reach XML (namespace urn:evriza:ermin:reach:0):
 * announcement/title, announcement/body, action/label, action/url and exit/label, each optional.
 */
public abstract class CapptainAnnouncement extends CapptainReachContent {

	public static final Parcelable.Creator CREATOR = new AnnouncementCreator();

	private String title, body, actionLabel, actionURL, exitLabel;

	CapptainAnnouncement(long id, Element root) {
		super(id);
		title = ReachXmlUtils.findElementText(root, "title", "announcement");
		body = ReachXmlUtils.findElementText(root, "body", "announcement");
		actionLabel = ReachXmlUtils.findElementText(root, "label", "action");
		actionURL = ReachXmlUtils.findElementText(root, "url", "action");
		exitLabel = ReachXmlUtils.findElementText(root, "label", "exit");
	}

	CapptainAnnouncement(Parcel in) {
		super(in);
		title = in.readString();
		body = in.readString();
		actionLabel = in.readString();
		actionURL = in.readString();
		exitLabel = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(actionLabel);
		dest.writeString(actionURL);
		dest.writeString(exitLabel);
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public String getActionURL() {
		return actionURL;
	}

	public String getExitLabel() {
		return exitLabel;
	}

	/**
	 * The announcement is displayed in activity.
	 */
	public void start(Activity activity) {
		CapptainReachAgent.getInstance(activity).started(id);
	}

	/**
	 * The user took the action: the announcement is done, and the action is recorded if it was
	 * not done before.
	 */
	public void acknowledge(Context context) {
		if (CapptainReachAgent.getInstance(context).done(id)) {
			Bundle extras = new Bundle();
			extras.putString("title", title);
			extras.putString("url", actionURL);
			CapptainAgent.getInstance(context).sendEvent("Announcement action", extras);
		}
	}
}
