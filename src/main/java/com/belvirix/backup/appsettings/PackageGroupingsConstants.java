/*
 * Names used in the package groupings XML, plus lookup tables between group type strings, Category
 * values and category display labels. The tables are built once in the static initialiser.
 */
package com.belvirix.backup.appsettings;

import com.belvirix.backup.index.Category;
import com.belvirix.collections.Maps;

import java.util.Map;

public class PackageGroupingsConstants {
	public static final String NAMESPACE = null;
	public static final String ELEM_PACKAGE_GROUP = "package-group";
	public static final String ELEM_PACKAGES = "packages";
	public static final String ELEM_PACKAGE = "package";
	public static final String ATTRIB_TYPE = "type";
	public static final String TYPE_HOME_APP = "home";
	public static final String TYPE_LG_APP = "lgapplication";
	public static final String TYPE_DOWNLOADED = "downloaded";
	public static final String TYPE_SYSTEM = "system";
	public static final String ATTRIB_COUNT = "count";
	public static final String ATTRIB_CATEGORY = "category";
	public static final String ATTRIB_PACKAGE_NAME = "packageName";
	public static final String ATTRIB_VERSION = "version";
	public static final String ATTRIB_NAME = "name";
	public static final String CATEGORY_HOME_APP = "Home Application";
	public static final String CATEGORY_APPLICATIONS = "Downloaded Applications";
	public static final String CATEGORY_SYS_SETTINGS= "System Settings";
	public static final String CATEGORY_LG_APPLICATIONS = "Pre-installed Applications";
	/**
	 * Keyed by the type attribute value; for example, system gives Category.SystemSettings.
	 */
	public static final Map<String, Category> GROUP_NAME_TO_CATEGORY_MAP;
	public static final Map<Category, String> CATEGORY_TO_GROUP_NAME_MAP;
	public static final Map<String, String> APP_GROUP_CATEGORY_MAP;

	static {
		GROUP_NAME_TO_CATEGORY_MAP = Maps.newHashMap();
		GROUP_NAME_TO_CATEGORY_MAP.put(TYPE_SYSTEM, Category.SystemSettings);
		GROUP_NAME_TO_CATEGORY_MAP.put(TYPE_LG_APP, Category.ApplicationsPreInstalled);
		GROUP_NAME_TO_CATEGORY_MAP.put(TYPE_DOWNLOADED, Category.ApplicationsDownloaded);
		GROUP_NAME_TO_CATEGORY_MAP.put(TYPE_HOME_APP, Category.Home);

		// Built after the forward map is filled, by swapping each entry, so Category.Home maps
		// back to home. A type added to the forward map gets its inverse automatically.
		CATEGORY_TO_GROUP_NAME_MAP = Maps.newHashMap();
		for(Map.Entry<String, Category> entry: GROUP_NAME_TO_CATEGORY_MAP.entrySet()) {
			CATEGORY_TO_GROUP_NAME_MAP.put(entry.getValue(), entry.getKey());
		}

		// Maps type values to display labels; for example, downloaded gives Downloaded
		// Applications. It is filled separately, so a type added only to the forward map has no
		// label here.
		APP_GROUP_CATEGORY_MAP = Maps.newHashMap();
		APP_GROUP_CATEGORY_MAP.put(TYPE_SYSTEM, CATEGORY_SYS_SETTINGS);
		APP_GROUP_CATEGORY_MAP.put(TYPE_DOWNLOADED, CATEGORY_APPLICATIONS);
		APP_GROUP_CATEGORY_MAP.put(TYPE_LG_APP, CATEGORY_LG_APPLICATIONS);
		APP_GROUP_CATEGORY_MAP.put(TYPE_HOME_APP, CATEGORY_HOME_APP);
	}
}
