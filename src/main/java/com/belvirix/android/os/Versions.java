package com.belvirix.android.os;

import android.os.Build;

/**
 * Comparisons of an SDK level (Build.VERSION.SDK_INT unless given) against a release's API level.
 */
public class Versions {

	/**
	 * True on the given release and every later one.
	 */
	public static boolean isReleaseOrAfter(int release) {
		return Build.VERSION.SDK_INT >= release;
	}

	/**
	 * True only on releases later than the given one.
	 */
	public static boolean isAfterRelease(int release) {
		return Build.VERSION.SDK_INT > release;
	}

	/**
	 * True only on releases earlier than the given one.
	 */
	public static boolean isBeforeRelease(int release) {
		return Build.VERSION.SDK_INT < release;
	}

	/**
	 * Compares the given SDK level (for example the one a backup was made on), not this device's.
	 */
	public static boolean isReleaseOrBefore(int sdkVersion, int release) {
		return sdkVersion <= release;
	}
}
