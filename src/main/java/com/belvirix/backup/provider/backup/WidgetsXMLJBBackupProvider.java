/*
 * Backs up the widgets file at DataSystemFiles.JB_APPWIDGETS_FILE_PATH in Home as
 * SystemSettingsWidgetsXMLNewJB. It extends SystemFileBackupProviderBase directly and reuses the
 * FileWidgetsXMLNew file entry type that the non-JB widgets provider also uses.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class WidgetsXMLJBBackupProvider
	extends SystemFileBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWidgetsXMLNewJB;

	@Inject
	public WidgetsXMLJBBackupProvider(Context context)
	{
		super(Category.Home, ENTRY_ID, EntryType.FileWidgetsXMLNew,
				context, DataSystemFiles.JB_APPWIDGETS_FILE_PATH);

	}
}
