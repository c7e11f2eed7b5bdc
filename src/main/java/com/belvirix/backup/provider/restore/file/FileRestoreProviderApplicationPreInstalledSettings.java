/*
 * Restores settings data of preinstalled applications in the ApplicationsPreInstalled category.
 * Package data comes from the exclusion lookup in FileRestoreProviderApplicationSettingsBase.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

public class FileRestoreProviderApplicationPreInstalledSettings extends FileRestoreProviderApplicationSettingsBase {
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsPreInstalledData;
	
	@Inject
	public FileRestoreProviderApplicationPreInstalledSettings(Context context, 
                                                                FileContainerDestinationAppSettings destination, 
                                                                AppSettingsFilter appSettingsFilter,
                                                                ApkInstallManager apkInstallWatcher) {
		// Unlike the downloaded and home settings providers, this class does not override
		// makeFileContainerRestore and keeps no install manager field of its own.
		super(context, Category.ApplicationsPreInstalled, ENTRY_ID, destination, appSettingsFilter, apkInstallWatcher);
	}

}
