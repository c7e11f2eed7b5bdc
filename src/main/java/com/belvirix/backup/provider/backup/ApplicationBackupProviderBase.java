/*
 * Backs up the package file of each installed app that passes a chain of package filters, writing
 * one container per app. buildIndex must run before backup. It walks the installed packages
 * through the filters, counts one placeholder item plus one file item per package, records the
 * package names in the category's index extras and keeps the PackageInfo list in a field. backup
 * then writes only the packages the index extras mark as selected, publishes an item-complete
 * event after each one, and drops the list.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belvirix.backup.appsettings.FilterSelfPackageInfoFilter;
import com.belvirix.backup.appsettings.ForwardLockedPackageInfoFilter;
import com.belvirix.backup.appsettings.PackageFilter;
import com.belvirix.backup.appsettings.PackageInfoIterable;
import com.belvirix.backup.appsettings.SystemPackageInfoFilter;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceFile;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.ApplicationsIndexExtra;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.collections.Lists;
import com.belvirix.events.EventAggregator;

import java.util.List;
import java.util.logging.Logger;

public class ApplicationBackupProviderBase extends BackupProviderBase {
	/**
	 * Version stamp passed with every app file container written by this class.
	 */
	public static final short APPLICATION_ENTRY_VERSION = 2;
	Logger logger = Logger.getLogger(ApplicationBackupProviderBase.class.getName());
	
	private final Context context;
	private final PackageFilter groupingFilter;
	/**
	 * Filled by buildIndex and set to null at the end of backup, so each backup call needs a
	 * buildIndex call before it.
	 */
	private List<PackageInfo> packages;
	private final EntryType fileEntryType;
	
	public ApplicationBackupProviderBase(Context context, PackageFilter groupingFilter, Category category, EntryType placeholderEntryType, EntryType fileEntryType) {
		super(category, placeholderEntryType);
		this.context = context;
		this.groupingFilter = groupingFilter;
		this.fileEntryType = fileEntryType;
	}
	
	@Override
	public int getPriority() {
		return 600;
	}
	
	@Override
	public void buildIndex(Index index) throws Exception {
		ApplicationsIndexExtra indexExtras = new ApplicationsIndexExtra();
		this.packages = Lists.newArrayList();
		
		index.updateCategoryEntryItem(this.getCategory(), this.getEntryType(), 1);
		
		PackageInfoIterable installedPackages = new PackageInfoIterable(context, getFilterList());
		
		for (PackageInfo packageInfo : installedPackages) {
			indexExtras.addPackage(packageInfo.packageName);
			this.packages.add(packageInfo);
			
			// Adds one file item per package that passes the filters. For example, three such
			// packages give three file items beside the one placeholder item counted above.
			index.updateCategoryEntryItem(this.getCategory(), this.fileEntryType, 1);	
		}
		
		// The extras hold every indexed package name; backup later asks them which of these names
		// are selected.
		index.setCategoryExtras(this.getCategory(), indexExtras);
	}
	
	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		super.backup(imageFileWriter, index);
		
		// The cast relies on buildIndex having stored an ApplicationsIndexExtra for this category.
		ApplicationsIndexExtra indexExtras = (ApplicationsIndexExtra)index.getCategoryExtras(this.getCategory());
		for (PackageInfo packageInfo : packages) {
			if (indexExtras.isPackageSelected(packageInfo.packageName)) {
				// The container reads the app's file from the source directory path that the
				// package manager reports for it.
				FileContainerBackup fileContainerBackup = new FileContainerBackup(new FileContainerSourceFile(packageInfo.applicationInfo.sourceDir),
						this.getCategory(),
						this.fileEntryType,
						APPLICATION_ENTRY_VERSION);
				fileContainerBackup.backup(imageFileWriter);
				// Publishes one event per written app, so listeners see progress in the same units
				// as the file items counted in the index.
				EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(this.getCategory()));	
 			}
		}
		
		this.packages.clear();
		this.packages = null;
	}
	
	// Skip this app, forward locked apps and system packages,
	// then apply the grouping filter
	private PackageFilter[] getFilterList() {
		return new PackageFilter[] {
				new FilterSelfPackageInfoFilter(),
				new ForwardLockedPackageInfoFilter(),
				new SystemPackageInfoFilter(),
				this.groupingFilter
		};
	}
}
