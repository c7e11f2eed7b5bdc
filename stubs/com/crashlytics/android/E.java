// Stand-in for the Crashlytics SDK (no Maven registry serves it): crash reporting that only logs.
package com.crashlytics.android;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the Crashlytics SDK's internal crash handler: crashes are only logged, nothing is
 * stored or sent. l is set while a crash is being handled.
 */
final class E {
	final AtomicBoolean l = new AtomicBoolean(false);

	void a(String value) {
		Log.d(Crashlytics.TAG, "Handled " + value);
	}

	static String access$2900(E handler, String value) {
		return value;
	}

	static void access$2700(E handler, Date date, Thread thread, Throwable throwable) throws Exception {
		handler.l.set(true);
		try {
			Log.e(Crashlytics.TAG, "Crash at " + date + " on thread " + thread.getName(), throwable);
		} finally {
			handler.l.set(false);
		}
	}

	static void access$3100(E handler, Date date, Thread thread, Throwable throwable) {
		Log.w(Crashlytics.TAG, "Non-fatal at " + date + " on thread " + thread.getName(), throwable);
	}
}
