/*
 * Test of whether a definition applies to the running SDK level.
 */
package com.belvirix.backup.mapping;

import android.content.Context;

public interface SdkMatcher {
	boolean matchesSdk(Context context);
}
