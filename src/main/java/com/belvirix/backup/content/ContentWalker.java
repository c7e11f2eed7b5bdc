/*
 * Walks every row of a content query and reports each column to an OnWalkListener, using the Java
 * type the column type selector picks. For each row the listener gets newRow, then one newData
 * call per column in cursor order, then endRow, each passed the caller's instance object
 * unchanged. The listener must be set before walk is called. The cursor is closed whenever walk
 * exits, even when a listener throws.
 */
package com.belvirix.backup.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.IQueryBuilder;

public class ContentWalker {
    private IColumnTypeSelector columnTypeSelector;
	private IContentResolver resolver;
	private OnWalkListener onWalkListener;
	
	public ContentWalker(IContentResolver contentResolver, IColumnTypeSelector columnTypeSelector) {
		this.resolver = contentResolver;
		this.columnTypeSelector = columnTypeSelector;
	}
	

	public void setOnWalkListener(OnWalkListener onWalkListener) {
		this.onWalkListener = onWalkListener;
	}

    public void walk(Uri uri, IQueryBuilder queryBuilder, Object instance) throws Exception {
        if (this.onWalkListener == null) {
            throw new IllegalArgumentException("onWalkListener cannot be null");
        }
        // A null or empty cursor produces no callbacks at all.
        Cursor cursor = resolver.query(uri, queryBuilder.getProjections(), queryBuilder.getSelection(), queryBuilder.getSelectionArgs(), queryBuilder.getSortOrder());
        try {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                onWalkListener.newRow(instance);
                for (int i = 0; i < cursor.getColumnCount(); ++i) {
                    String columnName = cursor.getColumnName(i);
                    try {
                        switch (columnTypeSelector.getType(cursor, i)) {
                            case BooleanType:
                                // Booleans are read as shorts, and any nonzero value means true.
                                onWalkListener.newData(instance, columnName, cursor.getShort(i) != 0);
                                break;
                            case ByteType:
                                // The cast keeps only the low eight bits, so a stored 300 is
                                // reported as 44 and 200 as -56.
                                onWalkListener.newData(instance, columnName, (byte) (cursor.getShort(i)));
                                break;
                            case ShortType:
                                onWalkListener.newData(instance, columnName, cursor.getShort(i));
                                break;
                            case IntType:
                                onWalkListener.newData(instance, columnName, cursor.getInt(i));
                                break;
                            case LongType:
                                onWalkListener.newData(instance, columnName, cursor.getLong(i));
                                break;
                            case StringType:
                                onWalkListener.newData(instance, columnName, cursor.getString(i));
                                break;
                            case ByteArrayType:
                                onWalkListener.newData(instance, columnName, cursor.getBlob(i));
                                break;
                        }
                    } catch (SQLiteException sqlEx) {
                        
                        // Conversion failures are rethrown with the URI and column name attached,
                        // which ends the walk; endRow is not sent for that row.
                        throw new IllegalStateException("Datatype conversion error: " + uri.toString() + " col: " + columnName, sqlEx);
                    }
                }
                onWalkListener.endRow(instance);
            } while (cursor.moveToNext());
        }
        } finally {
        if (cursor != null) {
            cursor.close();
        }
        }
    }

}
