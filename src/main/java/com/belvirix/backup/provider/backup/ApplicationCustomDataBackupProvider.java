/*
 * Supplies the package list for custom-data backup in the preinstalled-apps category. It keeps the
 * packages that the app settings filter names as having custom data, but only those that are
 * installed and whose custom data directory exists. Indexing and writing are left to the
 * package-list base class, which receives the root and per-package entry types and this class's
 * logger.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.Package;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.collections.Lists;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public class ApplicationCustomDataBackupProvider extends
		PackageListBackupProviderBase {

	private static final Logger logger = Logger.getLogger(ApplicationCustomDataBackupProvider.class.getSimpleName());

	public static final EntryType ENTRY_ID = EntryType.ApplicationCustomDataRoot;
	private final AppSettingsFilter appSettingsFilter;	

	@Inject
	public ApplicationCustomDataBackupProvider(Context context, AppSettingsFilter appSettingsFilter) {
		super(context, Category.ApplicationsPreInstalled, ENTRY_ID, EntryType.ApplicationCustomDataEntry, logger);
		this.appSettingsFilter = appSettingsFilter;
	}

	@Override
	protected List<Package> getPackageList() {
		List<Package> customApps = Lists.newArrayList();
		for (Package customAppSetting : appSettingsFilter.getCustomDataPackages()) {
			// Both checks run on every call, so the list reflects the device at the time it is
			// asked for. The && skips the directory check for packages that are not installed.
			if (PackageInformation.isPackageInstalled(context, customAppSetting.getPackageName()) 
					&& (checkCustomDataDirExists(customAppSetting.getCustomDataDir()))) {
				customApps.add(customAppSetting);
			}
		}
		return customApps;
	}
	
	private boolean checkCustomDataDirExists(String CustomDataDir) {
		File customDataDir = new File(CustomDataDir);
		// Only existence is tested, so a plain file at that path also passes.
		return customDataDir.exists();
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		super.backup(imageFileWriter, index);
	}
}
