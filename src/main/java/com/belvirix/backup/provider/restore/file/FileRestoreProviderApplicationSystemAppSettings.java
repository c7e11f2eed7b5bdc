/*
 * Restores application settings entries in the SystemSettings category. Package data comes from
 * the exclusion lookup in FileRestoreProviderApplicationSettingsBase.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

public class FileRestoreProviderApplicationSystemAppSettings extends FileRestoreProviderApplicationSettingsBase {
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsSystemAppsData;
	
	@Inject
	public FileRestoreProviderApplicationSystemAppSettings(Context context, 
															FileContainerDestinationAppSettings destination, 
															AppSettingsFilter appSettingsFilter,
															ApkInstallManager apkInstallWatcher) {
		// No factory override here, so restore uses the container restore supplied by the parent
		// chain.
		super(context, Category.SystemSettings, ENTRY_ID, destination, appSettingsFilter, apkInstallWatcher);
	}
}
