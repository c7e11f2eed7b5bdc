/*
 * Backs up downloaded apps through the application base provider, under the ApplicationsDownloaded
 * category with its own placeholder and file entry types. Its grouping filter, built from the
 * package groupings, excludes packages that are grouped.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.ExcludeIfPackageGroupedPackageGroupingsFilter;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class ApplicationDownloadedBackupProvider extends
		ApplicationBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationsDownloaded;

	@Inject
	public ApplicationDownloadedBackupProvider(Context context, PackageGroupings packageGroupings) {
 		super(context,
 			new ExcludeIfPackageGroupedPackageGroupingsFilter(packageGroupings),
 				Category.ApplicationsDownloaded, 
				ENTRY_ID,
				EntryType.FileApplicationDownloaded);
	}
	
}
