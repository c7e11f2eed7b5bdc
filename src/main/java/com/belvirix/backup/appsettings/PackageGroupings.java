/*
 * Maps each category to the set of package names grouped under it. A category's set is created on
 * the first add for that category.
 */
package com.belvirix.backup.appsettings;

import com.belvirix.backup.index.Category;
import com.belvirix.collections.Maps;
import com.belvirix.collections.Sets;

import java.util.Map;
import java.util.Set;

public class PackageGroupings {
	private Map<Category, Set<PackageName>> groupings;

	public PackageGroupings() {
		groupings = Maps.newHashMap();
	}
	
	public void addPackage(Category category, PackageName packageName) {
		if(!groupings.containsKey(category)) {
			groupings.put(category, Sets.<PackageName>newHashSet());
		}
		
		groupings.get(category).add(packageName);
	}
	
	public boolean containsCategory(Category category) {
		return groupings.containsKey(category);
	}
	
	/**
	 * Compares by string name, scanning the whole set. The category must already be present,
	 * because groupings.get returns null for a key that was never added.
	 */
	public boolean containsPackage(Category category, String packageName) {
		boolean containsPackage = false;
		
		for(PackageName pn: groupings.get(category)) {
			if(pn.getPackageName().equals(packageName)) {
				containsPackage = true;
				break;
			}
		}
		
		return containsPackage;
	}

	public Set<Category> groupedCategories() {
		// Returns the map's key set view, so changes through it affect the groupings.
		return groupings.keySet();
	}

	public Set<PackageName> getPackages(Category category) {
		// Returns null for a category that was never added.
		return groupings.get(category);
	}

	/**
	 * Returns the first category, in key set iteration order, whose set holds the name. Returns
	 * Category.Internal when none does.
	 */
	public Category findCategoryForPackage(PackageName packageName) {
		Category foundCategory = Category.Internal;
		
		for(Category category: groupings.keySet()) {
			if(containsPackage(category, packageName.getPackageName())) {
				foundCategory = category;
				break;
			}
		}
		
		return foundCategory;
	}
}
