/*
 * Test of whether a definition applies to the running device model.
 */
package com.belvirix.backup.mapping;

import android.content.Context;

public interface ModelMatcher {
	boolean matchesModel(Context context);
}
