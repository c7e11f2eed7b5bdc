/*
 * A collection of Package objects keyed by package name, holding at most one entry per name.
 */
package com.belvirix.backup.appsettings;

import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageList implements Iterable<Package>{
	private Map<String, Package> packages = Maps.newHashMap();
	public PackageList() {
		
	}
	
	public Package getPackage(String packageName) {
		// Returns null when no package with that name has been added.
		return packages.get(packageName);
	}
	
	public void addPackage(final Package pkg) {
		// Adding a package whose name is already present replaces the earlier entry and leaves
		// getCount unchanged.
		this.packages.put(pkg.getPackageName(), pkg);
	}
	
	public boolean containsPackage(String packageName) {
		return this.packages.containsKey(packageName);
	}
	
	public int getCount() {
		return packages.size();
	}
	
	@Override
	public Iterator<Package> iterator() {
		return this.packages.values().iterator();
	}
	
	public List<Package> asList() {
		return Lists.newArrayList(this.packages.values());
	}

}
