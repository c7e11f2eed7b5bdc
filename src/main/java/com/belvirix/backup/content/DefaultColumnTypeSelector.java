/*
 * Classifies a cursor column by probing getString. Text conversion succeeding gives StringType,
 * and SQLite's BLOB-to-string failure gives ByteArrayType. Numeric types are never returned.
 */
package com.belvirix.backup.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

public class DefaultColumnTypeSelector implements IColumnTypeSelector {
	private final static String BLOB_CONVERSION_ERROR = "Unable to convert BLOB to string";
	
	@Override
	public ColumnType getType(Cursor cursor, int index) {
		try
		{
			cursor.getString(index);
			return ColumnType.StringType;
		}
		catch (SQLiteException ex)
		{
			// Only that specific error message is mapped; any other SQLiteException is rethrown to
			// the caller.
			if (ex.getMessage().contains(BLOB_CONVERSION_ERROR))
				return ColumnType.ByteArrayType;
			else
				throw ex;
		}
	}
}
