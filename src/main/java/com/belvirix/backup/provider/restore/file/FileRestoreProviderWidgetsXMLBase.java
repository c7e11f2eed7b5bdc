/*
 * Serves as the shared base for the widgets XML providers: subclasses supply only a category and
 * entry type, and this class builds a FileContainerDestinationWidgetXml from the Context and
 * LauncherMappings before handing everything to the system-file base.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationWidgetXml;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.mapping.LauncherMappings;

public abstract class FileRestoreProviderWidgetsXMLBase extends FileRestoreProviderSystemFileBase {
	public FileRestoreProviderWidgetsXMLBase(Context context, Category category, EntryType entryType, LauncherMappings launcherMappings) {
		// The system-file base takes category and entry type first and Context third, so the
		// argument order differs from this constructor's own.
		super(category, entryType, context,
                        new FileContainerDestinationWidgetXml(context, launcherMappings));
	}
}
