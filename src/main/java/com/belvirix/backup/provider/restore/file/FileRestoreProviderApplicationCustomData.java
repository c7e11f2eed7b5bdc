/*
 * Restores application custom data entries in the ApplicationsPreInstalled category through the
 * app settings destination. It replaces the default container restore with
 * FileContainerRestoreAppSettings, built from the context, destination, filter and install manager
 * fields inherited from FileRestoreProviderSpritebudPackageBase. Package data comes only from the
 * filter's custom data package list, so a package missing from that list yields null.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.imagefile.FileContainerRestore;
import com.belvirix.backup.imagefile.FileContainerRestoreAppSettings;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

import java.util.logging.Logger;

public class FileRestoreProviderApplicationCustomData extends FileRestoreProviderSpritebudPackageBase {

    public static final EntryType ENTRY_ID = EntryType.ApplicationCustomDataEntry;
    private static Logger logger = Logger.getLogger(FileRestoreProviderApplicationSettingsBase.class.getName()); 

	@Inject
	public FileRestoreProviderApplicationCustomData(Context context,
                                                    FileContainerDestinationAppSettings destination, 
                                                    AppSettingsFilter appSettingsFilter,
                                                    ApkInstallManager apkInstallWatcher) {
													   
		super(context, Category.ApplicationsPreInstalled, ENTRY_ID, destination, appSettingsFilter, apkInstallWatcher);
	}

	@Override
	protected FileContainerRestore makeFileContainerRestore(IFileContainerDestination destination)
	{
		// The destination parameter is not used; the inherited appSettingsDest field is passed
		// instead.
		return new FileContainerRestoreAppSettings(this.context, this.appSettingsDest, this.appSettingsFilter, this.apkInstallWatcher);
	}
	
	@Override
	protected com.belvirix.backup.appsettings.Package getPackageData(String packageName)
	{
		// The packageName argument is ignored; the lookup key is the destination's current package
		// name. A package absent from the custom data list gives null, whereas
		// FileRestoreProviderApplicationSettingsBase builds an empty Package instead.
		return this.appSettingsFilter
						.getCustomDataPackages()
						.containsPackage((this.appSettingsDest.getPackageName())) ?
								this.appSettingsFilter.getCustomDataPackages().getPackage(this.appSettingsDest.getPackageName()) : null;
	}
}
