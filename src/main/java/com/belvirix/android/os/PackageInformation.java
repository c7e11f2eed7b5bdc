package com.belvirix.android.os;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Answers from the PackageManager about installed packages and this application's permissions.
 */
public class PackageInformation {

	/**
	 * True when the permission is granted to this application's package.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName, 0) != null;
	}

	/**
	 * The versionName of this application's package.
	 */
	public static String getVersion(Context context) {
		return getVersionFromPackageName(context, context.getPackageName());
	}

	/**
	 * The package's versionName, or null when it is not installed.
	 */
	public static String getVersionFromPackageName(Context context, String packageName) {
		PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
		return packageInfo == null ? null : packageInfo.versionName;
	}

	/**
	 * The package's versionCode, or null when it is not installed.
	 */
	public static Integer getVersionCodeFromPackageName(Context context, String packageName) {
		PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
		return packageInfo == null ? null : packageInfo.versionCode;
	}

	/**
	 * Starts a matcher for the named package; the builder's conditions narrow it.
	 */
	public static PackageMatcher.Builder createMatcherBuilder(String packageName) {
		return new PackageMatcher.Builder(packageName);
	}

	/**
	 * Null when the package is not installed.
	 */
	static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
