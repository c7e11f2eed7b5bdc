/*
 * Filters out the running app's own package by comparing its name with the context's package name.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;

public class FilterSelfPackageInfoFilter implements PackageFilter {
	@Override
	public boolean filter(Context context, PackageInfo packageInfo) {
		return packageInfo.packageName.equals(context.getPackageName());
	}
}
