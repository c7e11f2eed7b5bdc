package com.belvirix.content;

import android.content.ContentValues;

public interface IContentValuesInspector {
	/**
	 * Decides from the values alone whether they are processed or skipped.
	 */
	ContentValuesResult OnContentValues(ContentValues cv);
}
