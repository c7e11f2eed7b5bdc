/*
 * Reports whether the package with the fixed name below is installed, taking a non-null version
 * code from PackageInformation as presence.
 */
package com.belvirix.system.backup;

import android.content.Context;

import com.belvirix.android.os.PackageInformation;

public class SystemServiceHelper {
	private static final String SYSTEM_BACKUP_SERVICE_PACKAGE_NAME = "com.belvirix.system.backup";
	
	public static boolean isInstalled(Context context) {
		return PackageInformation.getVersionCodeFromPackageName(context, SYSTEM_BACKUP_SERVICE_PACKAGE_NAME) != null;
	}
}
