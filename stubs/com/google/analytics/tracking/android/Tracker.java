// Stand-in for the Google Analytics v2 SDK (no Maven registry serves it): only logs.
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker: a view is only logged, not sent.
 */
public class Tracker {

	public void sendView(String appScreen) {
		Log.d(EasyTracker.TAG, "sendView " + appScreen);
	}
}
