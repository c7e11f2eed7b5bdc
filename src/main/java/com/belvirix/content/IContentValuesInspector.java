/*
 * Examines a ContentValues and answers Process or Skip for it.
 */
package com.belvirix.content;

import android.content.ContentValues;

import com.belvirix.backup.content.ContentValuesResult;

public interface IContentValuesInspector {
	ContentValuesResult OnContentValues(ContentValues cv);
}
