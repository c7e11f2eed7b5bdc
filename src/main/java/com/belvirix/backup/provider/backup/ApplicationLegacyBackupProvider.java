/*
 * Backs up apps under the Applications category, with NoopPackageGroupingsFilter as the grouping
 * filter, so only the base provider's own filters shape the list.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.NoopPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationLegacyBackupProvider extends
		ApplicationBackupProviderBase {
	public static final EntryType ENTRY_ID = EntryType.Applications;

	@Inject
	public ApplicationLegacyBackupProvider(Context context, PackageGroupings packageGroupings) {
		// Unlike its siblings, this constructor builds its filter without the injected package
		// groupings.
		super(context, 
				new NoopPackageGroupingsFilter(),
				Category.Applications, 
				ENTRY_ID,
				EntryType.FileApplication);
	}
}
