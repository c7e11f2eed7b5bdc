/*
 * Shared parent for the application settings providers. It forwards all of its arguments to
 * FileRestoreProviderSpritebudPackageBase. It supplies package data by looking up the
 * destination's current package in the filter's exclusions.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

import java.util.logging.Logger;

public class FileRestoreProviderApplicationSettingsBase extends FileRestoreProviderSpritebudPackageBase {

	private static Logger logger = Logger.getLogger(FileRestoreProviderApplicationSettingsBase.class.getName());

    public FileRestoreProviderApplicationSettingsBase(Context context,
                                                      Category category,
                                                      EntryType entryType,
                                                      FileContainerDestinationAppSettings destination,
                                                      AppSettingsFilter appSettingsFilter,
                                                      ApkInstallManager apkInstallWatcher) {

		super(context, category, entryType, destination, appSettingsFilter, apkInstallWatcher);
	}
	
	@Override
	protected com.belvirix.backup.appsettings.Package getPackageData(String packageName) {
		// The packageName argument is not used; the key is the destination's current package name,
		// so results follow whatever package that destination holds.
		com.belvirix.backup.appsettings.Package result = this.appSettingsFilter.getExclusions().getPackage(this.appSettingsDest.getPackageName());
		// With no exclusion entry, a new Package carrying only that name is returned, so this
		// method never returns null.
		if (result == null) {
			result = new com.belvirix.backup.appsettings.Package(this.appSettingsDest.getPackageName());
		}
		return result;
	}
}
