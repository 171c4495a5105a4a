package com.evriza.capptain.android.sdk.reach;

import android.content.Context;

/**
 * Stand-in for the Capptain server: hands the reach agent a campaign's reach XML, as a push would.
 */
public class CapptainServerStandIn {

	public static void push(Context context, String xml) throws Exception {
		CapptainReachAgent.getInstance(context).receive(xml);
	}
}
