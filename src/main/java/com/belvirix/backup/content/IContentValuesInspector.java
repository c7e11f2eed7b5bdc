package com.belvirix.backup.content;

import android.content.ContentValues;

/**
 * Inspect a set of value pairs
 */
public interface IContentValuesInspector {
    /**
     * Inspect the content values
     */
	public ContentValuesResult onContentValues(ContentValues contentValues);
}
