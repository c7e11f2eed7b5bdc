/*
 * Restores application settings entries in the Applications category. Package data comes from the
 * exclusion lookup in FileRestoreProviderApplicationSettingsBase.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

public class FileRestoreProviderApplicationSettings extends FileRestoreProviderApplicationSettingsBase {
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsData;
	
	@Inject
	public FileRestoreProviderApplicationSettings(Context context, 
                                                FileContainerDestinationAppSettings destination, 
                                                AppSettingsFilter appSettingsFilter,
                                                ApkInstallManager apkInstallWatcher) {
		// No factory override here; the container restore is whatever the parent chain returns for
		// the supplied destination.
		super(context, Category.Applications, ENTRY_ID, destination, appSettingsFilter, apkInstallWatcher);
	}

}
