package com.belvirix.backup.content;

import android.database.Cursor;

/**
 * Generates an Index for a given Uri from its cursor<br>
 * For example, cursor.getCount or (cursor.getCount - 1)
 */
public interface IContentIndexer {
	int getIndexCount(Cursor cursor);
}
