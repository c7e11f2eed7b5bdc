/*
 * Restores settings data for downloaded applications in the ApplicationsDownloaded category.
 * Package data comes from FileRestoreProviderApplicationSettingsBase, which looks up the filter's
 * exclusions. The container restore is replaced with FileContainerRestoreAppSettings, which
 * combines the inherited context, destination and filter with this class's install manager.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.imagefile.FileContainerRestore;
import com.belvirix.backup.imagefile.FileContainerRestoreAppSettings;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

import java.util.logging.Logger;

public class FileRestoreProviderApplicationDownloadedSettings extends FileRestoreProviderApplicationSettingsBase {
	private static final Logger logger = Logger.getLogger(FileRestoreProviderApplicationDownloadedSettings.class.getName());
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsDownloadedData;
	
	/**
	 * Holds the same install manager that was also handed to the parent constructor;
	 * makeFileContainerRestore reads this copy.
	 */
	private final ApkInstallManager apkInstallWatcher;
	
	@Inject
	public FileRestoreProviderApplicationDownloadedSettings(Context context, 
                                                            FileContainerDestinationAppSettings destination, 
                                                            AppSettingsFilter appSettingsFilter,
                                                            ApkInstallManager apkInstallWatcher) {
		super(context, Category.ApplicationsDownloaded, ENTRY_ID, destination, appSettingsFilter, apkInstallWatcher);
		
		this.apkInstallWatcher = apkInstallWatcher;
	}

	@Override
	protected FileContainerRestore makeFileContainerRestore(IFileContainerDestination destination) {
		// The destination parameter is not used; the inherited appSettingsDest field and this
		// class's install manager are passed instead.
		return new FileContainerRestoreAppSettings(this.context, this.appSettingsDest, this.appSettingsFilter, this.apkInstallWatcher);
	}
}
