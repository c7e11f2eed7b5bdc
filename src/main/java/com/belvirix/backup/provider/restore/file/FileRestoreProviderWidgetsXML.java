/*
 * Restores the newer widgets XML entry under Home, inheriting all destination wiring from
 * FileRestoreProviderWidgetsXMLBase.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.mapping.LauncherMappings;

public class FileRestoreProviderWidgetsXML extends FileRestoreProviderWidgetsXMLBase {
	public static final EntryType ENTRY_ID = EntryType.FileWidgetsXMLNew;
	
	@Inject
	public FileRestoreProviderWidgetsXML(Context context, LauncherMappings launcherMappings) {
		// LauncherMappings is passed through to the base, which hands it to the widget XML
		// destination it builds.
		super(context, Category.Home, ENTRY_ID, launcherMappings);
	}
}
