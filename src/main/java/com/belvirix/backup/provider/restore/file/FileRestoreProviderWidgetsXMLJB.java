/*
 * Restores the JB variant of the widgets XML entry under Home through the shared widgets XML base.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.mapping.LauncherMappings;

public class FileRestoreProviderWidgetsXMLJB extends FileRestoreProviderWidgetsXMLBase {
	public static final EntryType ENTRY_ID = EntryType.FileWidgetsXMLNewJB;

	@Inject
	public FileRestoreProviderWidgetsXMLJB(Context context, LauncherMappings launcherMappings) {
		// Identical to FileRestoreProviderWidgetsXML except for ENTRY_ID, so each variant is
		// matched to its own entry type.
		super(context, Category.Home, ENTRY_ID, launcherMappings);
	}
}
