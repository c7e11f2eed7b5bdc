/*
 * Restores the legacy widgets XML entry through the shared widgets XML base, filed under
 * SystemSettings instead of Home.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.mapping.LauncherMappings;

public class FileRestoreProviderWidgetsXMLLegacy extends FileRestoreProviderWidgetsXMLBase {
	public static final EntryType ENTRY_ID = EntryType.FileWidgetsXMLLegacy;
	
	@Inject
	public FileRestoreProviderWidgetsXMLLegacy(Context context, LauncherMappings launcherMappings) {
		// The arguments match the newer widgets provider apart from the category and entry type.
		super(context, Category.SystemSettings, ENTRY_ID, launcherMappings);
	}
}
