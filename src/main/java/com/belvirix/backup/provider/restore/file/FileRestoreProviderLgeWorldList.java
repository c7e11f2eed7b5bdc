package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSystemFile;
import com.belvirix.backup.index.Category;

/**
 * Restores the world list entry as a system file; whether it is supported depends on the system
 * service connection made in the base class.
 */
public class FileRestoreProviderLgeWorldList extends
		FileRestoreProviderSystemFileBase {

	public static final EntryType ENTRY_ID = EntryType.LgeFileWorldList;
		
	@Inject	
	public FileRestoreProviderLgeWorldList(Context context) {
		super(Category.SystemSettings, ENTRY_ID, context, new FileContainerDestinationSystemFile());
		
		
	}

}
