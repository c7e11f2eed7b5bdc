/*
 * Backs up app data for downloaded apps through the app-settings base, under the
 * ApplicationsDownloaded category with its own placeholder and data entry types. Its grouping
 * filter, built from the package groupings, excludes packages that are grouped.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.ExcludeIfPackageGroupedPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationSettingsDownloadedBackupProvider extends ApplicationSettingsBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsDownloaded;
	
	@Inject
	public ApplicationSettingsDownloadedBackupProvider(Context context, 
			AppSettingsFilter appSettingsFilter,
			PackageGroupings packageGroupings) {
		// The category matches the one used for downloaded app files.
		super(context,
				Category.ApplicationsDownloaded,
				ENTRY_ID,
				EntryType.ApplicationSettingsDownloadedData,
				appSettingsFilter,
				new ExcludeIfPackageGroupedPackageGroupingsFilter(packageGroupings));
	}

}
