/*
 * Restore provider for image file entries. It files them under Photos and writes them through the
 * "File Destination" binding, with all behaviour inherited from FileRestoreProvider.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderImage extends FileRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.FileImage;
	
	@Inject
	public FileRestoreProviderImage(@Named("File Destination") IFileContainerDestination fileContainerDestination) {
		super(fileContainerDestination, Category.Photos, ENTRY_ID);
	}
}
