/*
 * Filters out packages whose APK source path starts with the app-private folder under the data
 * directory.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

public class ForwardLockedPackageInfoFilter implements PackageFilter {

	private File drmAppPrivateInstallDir;

	public ForwardLockedPackageInfoFilter() {
		// The folder path is resolved once at construction and reused for every filter call.
		File dataDir = Environment.getDataDirectory();
		drmAppPrivateInstallDir = new File(dataDir, "app-private");
	}
	
	@Override
	public boolean filter(Context context, PackageInfo packageInfo) {
		return packageInfo.applicationInfo.sourceDir.startsWith(drmAppPrivateInstallDir.getAbsolutePath());
	}
}
