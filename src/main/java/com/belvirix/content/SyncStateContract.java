package com.belvirix.content;

import android.provider.BaseColumns;

/**
 * API contract for a provider wishing to store platform-independent sync/syncstate information, 
 * using the {@link Columns} interface and the directory defined by {@link Constants#CONTENT_DIRECTORY}.
 */
public class SyncStateContract {

	/**
	 * Extends BaseColumns, so implementers also get _ID next to the account columns.
	 */
	public interface Columns extends BaseColumns {

		public static final String ACCOUNT_NAME = "account_name"; //NON-NLS
		public static final String ACCOUNT_TYPE = "account_type"; //NON-NLS
	}

	/**
	 * Implements Columns so column names and the directory are reachable from one class.
	 */
	public static class Constants implements Columns {
		public static final String CONTENT_DIRECTORY = "syncstate"; //NON-NLS
	}

}
