package com.belvirix.backup.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * SpriteBackup contract classes and constants.
 * 
 */
public class SpriteBackup {
	/**
	 * Sprite Backup Status definition
	 */
	public interface LastBackupColumns {
		/**
		 * Column name for the last backup.
		 */
		public static final String LAST_BACKUP = "last_backup";
	}

	/**
	 * Sprite Backup Status constant values
	 */
	public static final class Status implements BaseColumns, LastBackupColumns {
		/**
		 * The content:// style url for lastbackup status
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.belvirix.backup/lastbackup");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing directory
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/spritebackup-lastbackup";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "name DESC";

	}

	/**
	 * Private constructor, since this class only groups nested contract types and constants and is
	 * never instantiated.
	 */
	private SpriteBackup() {
	}
}
