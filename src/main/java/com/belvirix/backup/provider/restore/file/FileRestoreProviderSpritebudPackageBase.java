/*
 * Abstract base for app settings packages that are restored through spritebud. The restore
 * container is built with the subclass's AppSettingsFilter. After super.restoreItem writes the
 * entry, the file is handed to spritebud as the Package that the subclass returns from
 * getPackageData. Support requires a running daemon, and a ProtocolException is raised as an
 * IllegalStateException rather than being treated as unsupported.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.Package;
import com.belvirix.backup.appsettings.SpriteBuDaemon;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.imagefile.FileContainerRestore;
import com.belvirix.backup.imagefile.FileContainerRestoreAppSettings;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.pm.ApkInstallManager;

import java.io.File;
import java.net.ProtocolException;
import java.util.logging.Logger;

public abstract class FileRestoreProviderSpritebudPackageBase extends
		FileRestoreProvider {

	private static Logger logger = Logger.getLogger(FileRestoreProviderSpritebudPackageBase.class.getName());
	
	protected final Context context;
	protected FileContainerDestinationAppSettings appSettingsDest;
	/**
	 * Passed into every FileContainerRestoreAppSettings that this provider creates.
	 */
	protected AppSettingsFilter appSettingsFilter;
	protected final ApkInstallManager apkInstallWatcher;

	public FileRestoreProviderSpritebudPackageBase(
			Context context,
			Category category, EntryType entryType,
			FileContainerDestinationAppSettings fileContainerDestination,
			AppSettingsFilter appSettingsFilter,
			ApkInstallManager apkInstallWatcher) {
		super(fileContainerDestination, category, entryType);
		this.context = context;
		this.appSettingsDest = fileContainerDestination;
		this.appSettingsFilter = appSettingsFilter;
		this.apkInstallWatcher = apkInstallWatcher;
	}

	@Override
	protected FileContainerRestore makeFileContainerRestore(
			IFileContainerDestination fileContainerDestination) {
		// Replaces the base container so that writes go to appSettingsDest with the filter and the
		// install manager.
		return new FileContainerRestoreAppSettings(context,
				appSettingsDest, appSettingsFilter, apkInstallWatcher);
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
			throws Exception {
		super.restoreItem(entryHeader, imageReader);

		File file = new File(appSettingsDest.getFileName());
		if (file.exists()) {
			SpriteBuDaemon spriteBu = new SpriteBuDaemon(context);

			// Subclasses supply the package details. A null return means the package is unknown
			// and spritebud is not called.
			Package packageData = getPackageData(appSettingsDest.getPackageName());
			try {
				if (packageData != null) {
					spriteBu.restore(packageData, new File(
							appSettingsDest.getFileName()));
				} else {
					// The warning logs the file name from the destination, not the package name.
					logger.warning("Could not find appsettingfilter info for package: " + appSettingsDest.getFileName() + ", skipping restore");
				}
			} finally {
				// Deletes the extracted file whether or not a Package was found or the restore throws.
				file.delete();
			}
		} else {
			logger.info("restoreItem() did not restore file skipping spritebu restore");
		}
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		SpriteBuDaemon spriteBu = new SpriteBuDaemon(context);
		try {
			return spriteBu.isRunning();
		} catch (ProtocolException e) {
			// Unlike the spritebud file base, a version mismatch here propagates as an exception
			// instead of returning false.
			throw new IllegalStateException(
					"Wrong version of spritebud is installed", e);
		}
	}

	/**
	 * Returns the Package to restore for the given name, or null to skip the spritebud restore
	 * while the extracted file is still deleted.
	 */
	protected abstract Package getPackageData(String packageName);

}
