/*
 * Pairs a package name with its APK file and carries the install result code that an install
 * manager records once the install reports back.
 */
package com.belvirix.backup.pm;

import java.io.File;

public class ApkInfo {
	private final String packageName;
	private final File apkFile;
	private int installResult;

	public ApkInfo(String packageName, File apkFile) {
		this.packageName = packageName;
		this.apkFile = apkFile;
	}

	public File getApkFile() {
		return apkFile;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setInstallResult(int installResult) {
		this.installResult = installResult;
	}
	
	public int getInstallResult() {
		return this.installResult;
	}
}
