/*
 * Builds the list of installed packages whose app data is to be backed up, and hands it to the
 * package-list base class to index and write. buildIndex runs the installed packages through the
 * filters and keeps those that have a directory under the data folder of the system data
 * directory. It uses the exclusions entry for a package when one exists and only then calls the
 * base buildIndex. getPackageList returns the stored list, which stays null until buildIndex has
 * run.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.AppSettingsFilterPackageInfoFilter;
import com.belvirix.backup.appsettings.FilterSelfPackageInfoFilter;
import com.belvirix.backup.appsettings.Package;
import com.belvirix.backup.appsettings.PackageFilter;
import com.belvirix.backup.appsettings.PackageInfoIterable;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.collections.Lists;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public class ApplicationSettingsBackupProviderBase extends PackageListBackupProviderBase {
	
	private static Logger logger = Logger.getLogger(ApplicationSettingsBackupProviderBase.class.getName());
	/**
	 * Replaced with a new list on each buildIndex call.
	 */
	private List<Package> packages;
	private final PackageFilter groupingFilter;
	private AppSettingsFilter appSettingsFilter;
	
	public ApplicationSettingsBackupProviderBase(
			Context context,
			Category category, 
			EntryType placeHolderEntryType,
			EntryType dataEntryType,
			AppSettingsFilter appSettingsFilter,
			PackageFilter groupingFilter) {
		
		super(context, category, placeHolderEntryType, dataEntryType, logger);	
		
		this.groupingFilter = groupingFilter;
		this.appSettingsFilter = appSettingsFilter;
	}
	
	@Override
	protected List<Package> getPackageList() {
		return packages;
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		this.packages = Lists.newArrayList();
		
		PackageInfoIterable allInstalledPackages = new PackageInfoIterable(context, getFilterList());
		
		for (PackageInfo packageInfo : allInstalledPackages) {
			
			// If there is no data directory, then don't back up any of the app data
			File dataDir = new File(new File(Environment.getDataDirectory(), "data"), packageInfo.packageName);
			if (dataDir.exists()) {
				logger.finest("{spritebud} Adding " + packageInfo.packageName + " to index");
				// When the exclusions hold a Package for this name, that object goes into the
				// list. Otherwise a new Package carrying only the name is used.
				Package pkg = appSettingsFilter.getExclusions().getPackage(packageInfo.packageName);
				if (pkg == null) {
					pkg = new Package(packageInfo.packageName);
				}
				packages.add(pkg);
			} else {
				logger.info("{spritebud} Excluding package " + packageInfo.packageName + " missing data dir [" + dataDir + "]");
			}
		}

		// Called last, so the list is complete before the base indexes through getPackageList.
		super.buildIndex(index);
	}
	
	private PackageFilter[] getFilterList() {
		// Filters listed in order: this app's own package first, then the grouping filter, then
		// the app-settings filter.
		return new PackageFilter[] {
				new FilterSelfPackageInfoFilter(),
				this.groupingFilter,
				new AppSettingsFilterPackageInfoFilter(this.appSettingsFilter)
			};
	}
	
}
