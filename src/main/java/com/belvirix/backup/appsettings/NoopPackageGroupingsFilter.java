/*
 * Filter that keeps every package by always returning false.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;

public class NoopPackageGroupingsFilter implements PackageFilter {
	@Override
	public boolean filter(Context context, PackageInfo packageInfo) {
		return false;
	}
}
