/*
 * Keeps only the packages grouped under one given category and filters out all others.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belvirix.backup.index.Category;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IncludeInCategoryPackageGroupingsFilter implements PackageFilter {
	final private PackageGroupings groupings;
	final private Category category;
	
	private static final Logger logger = Logger.getLogger(IncludeInCategoryPackageGroupingsFilter.class.getSimpleName());
	
	public IncludeInCategoryPackageGroupingsFilter(PackageGroupings groupings, 
			Category category) {
		
		this.groupings = groupings;
		this.category = category;
	}
	
	@Override
	public boolean filter(Context context, PackageInfo packageInfo) {
		// containsCategory is checked first, so containsPackage is never asked about a category
		// with no set. If the category is absent, every package is filtered out. Example: with
		// category Home holding com.a, com.a gives false and com.b gives true.
		boolean filter = !groupings.containsCategory(category) 
				|| !groupings.containsPackage(category, packageInfo.packageName);
		
		logger.log(filter ? Level.FINEST : Level.INFO, "Checking exclusion on package " + packageInfo + ": " + filter);
		
		return filter;
	}
}
