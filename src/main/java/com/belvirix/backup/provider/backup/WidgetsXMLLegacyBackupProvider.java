/*
 * Backs up the same APPWIDGETS_FILE_PATH file as the new widgets provider, but under the
 * SystemSettings category, with SystemSettingsWidgetsXMLLegacy and file entry
 * FileWidgetsXMLLegacy.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class WidgetsXMLLegacyBackupProvider extends WidgetsXMLBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWidgetsXMLLegacy;

	@Inject
	public WidgetsXMLLegacyBackupProvider(Context context)
	{
		super(context, Category.SystemSettings, ENTRY_ID, EntryType.FileWidgetsXMLLegacy);
	}
}
