/*
 * Holds the two package lists read from the settings XML: exclusions and custom data packages.
 * Both lists are created empty and never reassigned, so the getters never return null.
 */
package com.belvirix.backup.appsettings;

public class AppSettingsFilter {
	private PackageList exclusions;
	private PackageList customDataPackages;
	
	public AppSettingsFilter() {
		exclusions = new PackageList();
		customDataPackages = new PackageList();
	}

	public PackageList getExclusions() {
		return exclusions;
	}

	public PackageList getCustomDataPackages() {
		return customDataPackages;
	}

	/**
	 * A package that is absent from the exclusions gives false. Otherwise its
	 * SkipVersionCheckOnRestore mark decides the result.
	 */
	public boolean skipRestoreVersionCheck(String packageName) {
		return exclusions.containsPackage(packageName) ? exclusions.getPackage(packageName).skipRestoreVersionCheck() : false;
	}
}
