/*
 * Filters out any package that already belongs to some category in the groupings, so only
 * ungrouped packages pass.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belvirix.backup.index.Category;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExcludeIfPackageGroupedPackageGroupingsFilter implements PackageFilter {
	private static final Logger logger = Logger.getLogger(ExcludeIfPackageGroupedPackageGroupingsFilter.class.getSimpleName());
	final private PackageGroupings groupings;
	
	public ExcludeIfPackageGroupedPackageGroupingsFilter(PackageGroupings groupings) {
		this.groupings = groupings;
	}
	
	@Override
	public boolean filter(Context context, PackageInfo packageInfo) {
		boolean excluded = false;
		
		// Stops at the first grouped category containing the name. Iterating groupedCategories
		// means containsPackage is only asked about categories that have a set.
		for(Category groupedCategory: groupings.groupedCategories()) {
			if(groupings.containsPackage(groupedCategory, packageInfo.packageName)) {
				excluded = true;
				break;
			}
		}
		
		// Excluded packages log at FINEST and kept ones at INFO, so only kept packages show at the
		// default logging level.
		logger.log(excluded ? Level.FINEST : Level.INFO, "Checking exclusion on package " + packageInfo + ": " + excluded);
		
		return excluded;
	}
}
