/*
 * SDK matcher for the "*" wildcard; it accepts every API level.
 */
package com.belvirix.backup.mapping;

import android.content.Context;

public class SdkMatcherAll implements SdkMatcher {
	@Override
	public boolean matchesSdk(Context context) {
		return true;
	}
}
