// Stand-in for the Crashlytics SDK (no Maven registry serves it): crash reporting that only logs.
package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics SDK's internal constants.
 */
final class n {
	static final String a = "crashlytics";
}
