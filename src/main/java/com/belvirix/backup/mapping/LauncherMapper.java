/*
 * Contract for a check-then-rewrite step on launcher ContentValues.
 */
package com.belvirix.backup.mapping;

import android.content.ContentValues;
import android.content.Context;

public interface LauncherMapper {
	void map(ContentValues values);
	boolean isMapRequired(Context context);
}
