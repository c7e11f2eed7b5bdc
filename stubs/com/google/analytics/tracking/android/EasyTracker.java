// Stand-in for the Google Analytics v2 SDK (no Maven registry serves it): only logs.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics v2's EasyTracker: nothing is sent anywhere; the activity start and
 * stop calls are only logged.
 */
public class EasyTracker {
	static final String TAG = "EasyTracker";

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void setContext(Context context) {
		Log.d(TAG, "setContext " + context.getPackageName());
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity.getClass().getName());
	}
}
