/*
 * Helpers for the SDK: looking up message strings from a bundled resource file, mapping the
 * running Android API level to a short platform tag, and formatting timestamps as UTC text.
 */
package com.beltetec.sdk.android.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * 
 *  Utility methods functions
 */

public class Util {

	/**
	 * Loads the bundle on every call with the US locale fixed, so the device language never
	 * changes the text; an unknown key makes ResourceBundle throw MissingResourceException.
	 */
	public static String getResourceString(String key) {
		final ResourceBundle bundle = ResourceBundle
				.getBundle("com/beltetec/sdk/android/resources/messages",
						Locale.US);

		return bundle.getString(key);
	}


	public static String deviceVersion() {
		String clientPlatform;

		int apiLevel = Build.VERSION.SDK_INT;

		// Several API levels fall through to one tag, e.g. SDK_INT 10 (GINGERBREAD_MR1) yields
		// "andr23"; any level above ICE_CREAM_SANDWICH_MR1 reaches the default and yields
		// "unknown".
		switch (apiLevel) {
		case Build.VERSION_CODES.BASE:
		case Build.VERSION_CODES.BASE_1_1:
		case Build.VERSION_CODES.CUPCAKE:
		case Build.VERSION_CODES.DONUT:
		case Build.VERSION_CODES.ECLAIR:
		case Build.VERSION_CODES.ECLAIR_0_1:
			clientPlatform = "androld";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			clientPlatform = "andr21";
			break;
		case Build.VERSION_CODES.FROYO:
			clientPlatform = "andr22";
			break;
		case Build.VERSION_CODES.GINGERBREAD:
		case Build.VERSION_CODES.GINGERBREAD_MR1:
			clientPlatform = "andr23";
			break;
		case Build.VERSION_CODES.HONEYCOMB:
		case Build.VERSION_CODES.HONEYCOMB_MR1:
		case Build.VERSION_CODES.HONEYCOMB_MR2:
			clientPlatform = "andr3";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			clientPlatform = "andr4";
			break;
		default:
			clientPlatform = "unknown";
		}
		return clientPlatform;
	}

	/**
	 * Builds a new formatter per call and forces UTC, so rawDate 0 becomes "1970-01-01 00:00:00"
	 * whatever the device time zone.
	 */
	public static String formatDate(long rawDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(rawDate));
	}

	/**
	 * Same format and zone as above, applied to the current time.
	 */
	public static String formatDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}
}
