// Stand-in for the Crashlytics SDK (no Maven registry serves it): crash reporting that only logs.
package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics SDK's internal data holder: it holds no data, so d() gives null.
 */
final class au {

	Object d() {
		return null;
	}
}
