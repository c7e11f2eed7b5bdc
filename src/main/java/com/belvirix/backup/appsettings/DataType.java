/*
 * Kinds of app data a package entry can select, each mapped to a directory name that Package
 * prefixes with the package name.
 */
package com.belvirix.backup.appsettings;

public enum DataType { 
	DATABASES,
	PREFS,
	FILES,
	
	UNDEFINED;

	private static final String DIR_DATABASES = "databases";
	private static final String DIR_SHARED_PREFS = "shared_prefs";
	private static final String DIR_FILES = "files";

	/**
	 * UNDEFINED has no directory, so toDir returns null for it.
	 */
	public String toDir() {
		String s;
		
		switch(this) {
			case DATABASES:
				s = DIR_DATABASES;
				break;
			case PREFS:
				s = DIR_SHARED_PREFS;
				break;
			case FILES:
				s = DIR_FILES;
				break;
			default:
				s = null;
				break;
		}
		
		return s;
	}

	/**
	 * Inverse of toDir. Any other name gives UNDEFINED rather than throwing; for example, prefs
	 * gives UNDEFINED because the directory is shared_prefs.
	 */
	public static DataType fromDir(String dir) {
		return dir.equals(DIR_DATABASES) ? DATABASES
				: dir.equals(DIR_FILES) ? FILES
						: dir.equals(DIR_SHARED_PREFS) ? PREFS
								: UNDEFINED;
	}
}
