/*
 * Declares column keys for a sync-state table: Columns adds account name and type to BaseColumns'
 * _ID and _COUNT, and Constants inherits all of them while adding the syncstate directory name.
 */
package com.belvirix.android.content;

import android.provider.BaseColumns;

public class SyncStateContract {
	
	public static interface Columns extends BaseColumns {
		public static final String ACCOUNT_NAME = "account_name";
		public static final String ACCOUNT_TYPE = "account_type";
	}

	public static class Constants implements Columns {
		public static final String CONTENT_DIRECTORY = "syncstate";
	}
		
}
