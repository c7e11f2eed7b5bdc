/*
 * Filters out a package only when its exclusion entry is marked with the all element.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppSettingsFilterPackageInfoFilter implements PackageFilter {
	private AppSettingsFilter filter;

	public AppSettingsFilterPackageInfoFilter(AppSettingsFilter filter) {
		this.filter = filter;
	}
	
	public boolean filter(Context context, PackageInfo packageInfo) {
		// When getPackage yields null, the package is kept by returning false.
		Package pkg = filter.getExclusions().getPackage(packageInfo.packageName);
		return pkg != null ? pkg.isAllMarked() : false;
	}
}
