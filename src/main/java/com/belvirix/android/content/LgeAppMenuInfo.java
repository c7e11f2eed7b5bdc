/*
 * Holds the contract of an app-menu provider: its authority, three tables and their columns. Each
 * table class derives its CONTENT_URI by appending its own directory to AUTHORITY_URI and, through
 * BaseColumns, also offers _ID and _COUNT.
 */
package com.belvirix.android.content;

import android.net.Uri;
import android.provider.BaseColumns;

public class LgeAppMenuInfo {
	
	public static final String AUTHORITY = "com.lge.launcher2.provider.LGappMenuInfo";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	public static class CategoryInfo implements BaseColumns {
		public static final String CONTENT_DIRECTORY = "category_info";
		/**
		 * Reading AUTHORITY_URI here initialises the outer class first, so the base Uri is always
		 * set when this runs; the result is AUTHORITY_URI plus the segment category_info.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_DIRECTORY);
		public static final String CATEGORY_NAME = "category_name";
		public static final String CATEGORY_NAME_RESOURCE = "category_name_res";
		public static final String CATEGORY_ORDER = "category_order";
		public static final String CATEGORY_OPENED = "category_opened";
		public static final String CATEGORY_EDITABLE = "category_editable";
		public static final String CATEGORY_DELETABLE = "category_deletable";
	}

	public static class ApplicationInfo implements BaseColumns {
		public static final String CONTENT_DIRECTORY = "application_info";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_DIRECTORY);
		public static final String CATEGORY_ID = "category_id";
		public static final String COMPONENT_NAME = "component_name";
		public static final String POSITION = "position";
	}

	public static class SlideGroupInfo implements BaseColumns {
		public static final String CONTENT_DIRECTORY = "app_slide_group_infos";
		/**
		 * Same derivation as the other two tables; the directories differ, so each class targets a
		 * separate table of the one provider.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_DIRECTORY);

		public static final String COMPONENT_NAME = "component_name";
		public static final String GROUP_ID = "group_id";
		public static final String TITLE = "title";
		public static final String CHILD_ID = "child_id";
	}
}
