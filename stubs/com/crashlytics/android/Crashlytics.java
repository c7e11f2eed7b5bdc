// Stand-in for the Crashlytics SDK (no Maven registry serves it): crash reporting that only logs.
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK (crash reporting): start only logs, no report is ever sent. The
 * package-private members are the ones the SDK fragments in this package call.
 */
public class Crashlytics {
	static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "Crash reporting stand-in started for " + context.getPackageName());
	}

	/**
	 * No crash report is ever waiting to be confirmed by the user.
	 */
	boolean m() {
		return false;
	}

	static void access$2700(Crashlytics crashlytics, Context context, float delay) {
		Log.d(TAG, "Initialised");
	}

	static Boolean access$2800(Crashlytics crashlytics, Activity activity, Object data) {
		return Boolean.TRUE;
	}
}
