/*
 * Predicate over installed packages; the implementations here return true for packages to leave
 * out.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;

public interface PackageFilter {
	public boolean filter(Context context, PackageInfo packageInfo);
}
