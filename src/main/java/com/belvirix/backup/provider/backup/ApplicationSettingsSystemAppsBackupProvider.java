/*
 * Backs up app data for system apps through the app-settings base, under the SystemSettings
 * category with its own placeholder and data entry types. Its grouping filter, built from the
 * package groupings, keeps the packages assigned to SystemSettings.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.IncludeInCategoryPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationSettingsSystemAppsBackupProvider extends ApplicationSettingsBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsSystemApps;
	
	@Inject
	public ApplicationSettingsSystemAppsBackupProvider(Context context,
			AppSettingsFilter appSettingsFilter,
			PackageGroupings packageGroupings) {
		// Shares the SystemSettings category with the account sync settings entry.
		super(context,
				Category.SystemSettings,
				ENTRY_ID,
				EntryType.ApplicationSettingsSystemAppsData,
				appSettingsFilter,
				new IncludeInCategoryPackageGroupingsFilter(packageGroupings, Category.SystemSettings));
	}

}
