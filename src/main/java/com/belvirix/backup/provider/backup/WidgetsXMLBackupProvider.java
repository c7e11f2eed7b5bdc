/*
 * Backs up the app widgets file through the shared widgets base, in the Home category, as
 * SystemSettingsWidgetsXMLNew with file entry FileWidgetsXMLNew.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class WidgetsXMLBackupProvider extends WidgetsXMLBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWidgetsXMLNew;

	@Inject
	public WidgetsXMLBackupProvider(Context context)
	{
		super(context, Category.Home, ENTRY_ID, EntryType.FileWidgetsXMLNew);
	}
}
