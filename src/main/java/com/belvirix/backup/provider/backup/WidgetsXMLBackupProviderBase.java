/*
 * Fixes the source file to DataSystemFiles.APPWIDGETS_FILE_PATH and passes the caller's category
 * and entry types to SystemFileBackupProviderBase. This lets the new and legacy widget providers
 * differ only in those values.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class WidgetsXMLBackupProviderBase
	extends SystemFileBackupProviderBase {

	public WidgetsXMLBackupProviderBase(Context context, Category category, EntryType entryType, EntryType fileEntryId) {
		super(category, entryType, fileEntryId,
				context, DataSystemFiles.APPWIDGETS_FILE_PATH);

	}
}
