package com.evriza.capptain.android.sdk.reach;

import android.os.Parcel;

import org.w3c.dom.Element;

/**
 * An announcement notified in the system notification area.
 */
public class CapptainNotifAnnouncement extends CapptainAnnouncement {

	CapptainNotifAnnouncement(long id, Element root) {
		super(id, root);
	}

	CapptainNotifAnnouncement(Parcel in) {
		super(in);
	}
}
