/*
 * Restores the device lock password file entry in the SystemSettings category. Each instance
 * creates its own FileContainerDestinationSystemFile and passes it, with the context, to
 * FileRestoreProviderSystemFileBase.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSystemFile;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderDeviceLockPassword extends FileRestoreProviderSystemFileBase {
	public static final EntryType ENTRY_ID = EntryType.FilePasswordDeviceLock;	
	
	@Inject
	public FileRestoreProviderDeviceLockPassword(Context context) {
		super(Category.SystemSettings,
				ENTRY_ID, context, new FileContainerDestinationSystemFile());
	}
}
