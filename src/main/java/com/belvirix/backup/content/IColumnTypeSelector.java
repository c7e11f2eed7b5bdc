package com.belvirix.backup.content;

import android.database.Cursor;

/**
 * Defines method for selecting column datatypes. 
 *
 */
public interface IColumnTypeSelector {
	/**
	 * Called once per column of every row, with the cursor positioned on that row.
	 */
	public abstract ColumnType getType(Cursor cursor, int index);
}
