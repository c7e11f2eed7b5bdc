// Stand-in for the Crashlytics SDK (no Maven registry serves it): crash reporting that only logs.
package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics SDK's internal callback type: answers for the given data.
 */
interface D {
	Object a(au data);
}
