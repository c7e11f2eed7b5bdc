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
	 * Locale.US pins the bundle lookup; a missing key throws MissingResourceException.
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

		// Levels 1–6 share one tag; 16 and above fall through to "unknown".
		switch (apiLevel) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			clientPlatform = "androld";
			break;
		case 7:
			clientPlatform = "andr21";
			break;
		case 8:
			clientPlatform = "andr22";
			break;
		case 9:
		case 10:
			clientPlatform = "andr23";
			break;
		case 11:
		case 12:
		case 13:
			clientPlatform = "andr3";
			break;
		case 14:
		case 15:
			clientPlatform = "andr4";
			break;
		default:
			clientPlatform = "unknown";
		}
		return clientPlatform;
	}

	public static String formatDate(long rawDate) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. UTC, 24-hour:
		// formatDate(0) gives "1970-01-01 00:00:00".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(rawDate));
	}

	public static String formatDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}
}
