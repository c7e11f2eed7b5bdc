/*
 * Model matcher for the "*" wildcard; it accepts every device.
 */
package com.belvirix.backup.mapping;

import android.content.Context;

public class ModelMatcherAll implements ModelMatcher {
	@Override
	public boolean matchesModel(Context context) {
		return true;
	}
}
