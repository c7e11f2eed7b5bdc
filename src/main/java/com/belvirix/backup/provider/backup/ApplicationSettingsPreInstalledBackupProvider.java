/*
 * Backs up app data for preinstalled apps through the app-settings base, with its own placeholder
 * and data entry types. Its grouping filter, built from the package groupings, keeps the packages
 * assigned to ApplicationsPreInstalled.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.IncludeInCategoryPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationSettingsPreInstalledBackupProvider extends ApplicationSettingsBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsPreInstalled;
	
	@Inject
	public ApplicationSettingsPreInstalledBackupProvider(Context context, 
			AppSettingsFilter appSettingsFilter,
			PackageGroupings packageGroupings) {
		// The category matches the one used for preinstalled app files and custom data.
		super(context,
				Category.ApplicationsPreInstalled,
				ENTRY_ID,
				EntryType.ApplicationSettingsPreInstalledData,
				appSettingsFilter,
				new IncludeInCategoryPackageGroupingsFilter(packageGroupings, Category.ApplicationsPreInstalled));
	}

	
}
