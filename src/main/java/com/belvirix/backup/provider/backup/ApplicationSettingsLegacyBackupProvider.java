/*
 * Backs up app data under the Applications category through the app-settings base, with
 * NoopPackageGroupingsFilter as the grouping filter.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.NoopPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationSettingsLegacyBackupProvider extends ApplicationSettingsBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsData;
	
	@Inject
	public ApplicationSettingsLegacyBackupProvider(Context context,
			AppSettingsFilter appSettingsFilter,
			PackageGroupings packageGroupings) {
		// Here EntryType.ApplicationSettings is the placeholder and ENTRY_ID is the data entry
		// type, the reverse of the sibling providers, which pass ENTRY_ID as the placeholder.
		super(context,
				Category.Applications,
				EntryType.ApplicationSettings,
				ENTRY_ID,
				appSettingsFilter,
				new NoopPackageGroupingsFilter());
	}

	
}
