package com.adwhirl;

/**
 * Stand-in for the AdWhirl SDK's config manager. Ads are not rebuilt, so no config is fetched.
 */
public class AdWhirlManager {

	public static void setConfigExpireTimeout(long timeout) {
	}
}
