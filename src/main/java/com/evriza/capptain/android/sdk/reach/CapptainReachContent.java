package com.evriza.capptain.android.sdk.reach;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content pushed by a reach campaign. The agent knows it by its id, which copies read back from a
 * parcel keep.
 */
public abstract class CapptainReachContent implements Parcelable {

	final long id;

	CapptainReachContent(long id) {
		this.id = id;
	}

	CapptainReachContent(Parcel in) {
		id = in.readLong();
	}

	/**
	 * The user is done with this content without acting on it. Only the first call of cancel or
	 * acknowledge counts.
	 */
	public void cancel(Context context) {
		CapptainReachAgent.getInstance(context).done(id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
	}
}
