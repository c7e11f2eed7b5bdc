// Stand-in for the Crashlytics SDK (no Maven registry serves it): crash reporting that only logs.
package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK's internal logger: writes to the Android log.
 */
final class aB {

	static void a(String message, Throwable throwable) {
		Log.e(Crashlytics.TAG, message, throwable);
	}
}
