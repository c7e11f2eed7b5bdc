/*
 * Matches a package when its application flags include FLAG_SYSTEM or when its APK file at
 * sourceDir is missing or unreadable.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;

public class SystemPackageInfoFilter implements PackageFilter
{

	@Override
	public boolean filter(Context context, PackageInfo packageInfo)
	{
		File apkFile = new File(packageInfo.applicationInfo.sourceDir);
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1
				|| !apkFile.exists()
				|| ! apkFile.canRead();
	}

}
