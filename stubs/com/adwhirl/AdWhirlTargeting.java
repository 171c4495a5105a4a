package com.adwhirl;

import java.util.Set;

/**
 * Stand-in for the AdWhirl SDK's targeting options. Ads are not rebuilt, so nothing is targeted.
 */
public class AdWhirlTargeting {

	public enum Gender { UNKNOWN, MALE, FEMALE }

	public static void setAge(int age) {
	}

	public static void setGender(Gender gender) {
	}

	public static void setKeywordSet(Set<String> keywordSet) {
	}

	public static void setPostalCode(String postalCode) {
	}

	public static void setTestMode(boolean testMode) {
	}
}
