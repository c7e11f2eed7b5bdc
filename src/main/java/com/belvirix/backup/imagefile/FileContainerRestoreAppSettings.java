/*
 * Restores an app's settings file only when the app is installed at the version recorded in the
 * backup. shouldRestoreData first deletes any file at the destination's file name. It then
 * compares the installed package's versionName and versionCode with the backed-up ones. A mismatch
 * or a missing package returns false, so FileContainerRestore skips the data.
 */
package com.belvirix.backup.imagefile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.pm.ApkInstallManager;

import java.io.File;
import java.util.logging.Logger;

public class FileContainerRestoreAppSettings extends FileContainerRestore {
	private static final Logger logger = Logger.getLogger(FileContainerRestoreAppSettings.class.getSimpleName());

	private final AppSettingsFilter appSettingsFilter;
	private Context context = null;
	private final ApkInstallManager apkInstallWatcher;

	public FileContainerRestoreAppSettings(Context context, FileContainerDestinationAppSettings destination, AppSettingsFilter appSettingsFilter, ApkInstallManager apkInstallWatcher) {
		super(destination);
		this.context = context;
		this.appSettingsFilter = appSettingsFilter;
		this.apkInstallWatcher = apkInstallWatcher;
	}

	@Override
	boolean shouldRestoreData() {
		boolean bInstalled = true;
		// Determine if we should restore depending on if the package was installed
		// with the same version number or not
		FileContainerDestinationAppSettings destination = (FileContainerDestinationAppSettings) getDestination();
		// The existing file is deleted whether or not the settings end up being restored.
		File xtmpFile = new File(destination.getFileName());
		if (xtmpFile.exists()) {
			xtmpFile.delete();
		}

		try {
			// Throws NameNotFoundException when the package is not installed, which ends in false.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(destination.getPackageName(), 0);
			
			// Packages named by the filter are restored without any version comparison.
			if (this.appSettingsFilter != null && this.appSettingsFilter.skipRestoreVersionCheck(destination.getPackageName())) {
				logger.finest("{spritebu} Package " + destination.getPackageName() + " is excluded from version check, restoring settings");
			} else {
				// A null installed versionName matches only a null backed-up versionName.
				if (packageInfo.versionName == null) {
					if (destination.getVersionName() != null) {
						bInstalled = versionMismatch(packageInfo, destination);
						return bInstalled;
					}
				} else {
					if (!packageInfo.versionName.equals(destination.getVersionName()))
					{
						bInstalled = versionMismatch(packageInfo, destination);
						return bInstalled;
					}
				}
				// Checked after the names. For example, installed 2.1/21 against backup 2.1/20
				// matches by name but fails here and returns false.
				if (packageInfo.versionCode != destination.getVersionCode()) {
					bInstalled = versionMismatch(packageInfo, destination);
					return bInstalled;
				}
				
				logger.finest("{spritebu} Package " + destination.getPackageName() + " version matches ("
						+ destination.getVersionName() + "/" + destination.getVersionCode() + ") restoring settings");
			}
		} catch (PackageManager.NameNotFoundException e) {
			logger.warning("{spritebu} Package " + destination.getPackageName()
					+ " is not installed, cannot restore settings");
			bInstalled = false;
		}

		return bInstalled;
	}

	/**
	 * Logs both versions and always returns false; callers return its result as the decision.
	 */
	boolean versionMismatch(PackageInfo packageInfo,
			FileContainerDestinationAppSettings destination) {
		logger.warning("{spritebu} Package " + destination.getPackageName() + " version name mismatch, cannot restore app settings:");
		logger.warning("{spritebu}   Installed Version: "
						+ packageInfo.versionName + "/" + packageInfo.versionCode);
		logger.warning("{spritebu}   Backup Version: "
						+ destination.getVersionName() + "/" + destination.getVersionCode());
		return false;
	}
}
