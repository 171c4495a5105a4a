/*
 * Rebuilds notification announcements from a parcel and allocates typed arrays of them when
 * Android unparcels them.
 */
package com.evriza.capptain.android.sdk.reach;

import android.os.Parcel;
import android.os.Parcelable;

final class AnnouncementCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new CapptainNotifAnnouncement(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CapptainNotifAnnouncement[size];
	}
}
