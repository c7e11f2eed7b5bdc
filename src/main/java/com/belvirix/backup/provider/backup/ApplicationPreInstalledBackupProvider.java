/*
 * Backs up preinstalled apps through the application base provider. Its grouping filter is built
 * from the package groupings and the ApplicationsPreInstalled category, so package selection
 * follows how the groupings assign packages to that category.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.IncludeInCategoryPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationPreInstalledBackupProvider extends
		ApplicationBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationsPreInstalled;

	@Inject
	public ApplicationPreInstalledBackupProvider(Context context, PackageGroupings packageGroupings) {
 		// The same category goes to both the filter and the base, so filtering and indexing refer
 		// to one category.
 		super(context,
 			new IncludeInCategoryPackageGroupingsFilter(packageGroupings, Category.ApplicationsPreInstalled),
 				Category.ApplicationsPreInstalled, 
				ENTRY_ID,
				EntryType.FileApplicationPreInstalled);
	}
	
}
