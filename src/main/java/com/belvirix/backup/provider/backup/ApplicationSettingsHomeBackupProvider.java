/*
 * Backs up app data for the Home category through the app-settings base, with its own placeholder
 * and data entry types. Its grouping filter, built from the package groupings, keeps the packages
 * assigned to Home.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.IncludeInCategoryPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import java.util.logging.Logger;

public class ApplicationSettingsHomeBackupProvider extends ApplicationSettingsBackupProviderBase {

	private static final Logger logger = Logger.getLogger(ApplicationSettingsHomeBackupProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsHome;
	

	@Inject
	public ApplicationSettingsHomeBackupProvider(Context context, 
			AppSettingsFilter appSettingsFilter,
			PackageGroupings packageGroupings) {
		// Category.Home is passed twice: once to the base as the index category and once to the
		// filter as the category to include.
		super(context,
				Category.Home,
				ENTRY_ID,
				EntryType.ApplicationSettingsHomeData,
				appSettingsFilter,
				new IncludeInCategoryPackageGroupingsFilter(packageGroupings, Category.Home));
	}
	
}
