/*
 * Restore provider for LGE memo image files. It places them in the pre-installed applications
 * category and writes through the "File Destination" binding, with no behaviour of its own.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderLgeMemoImage extends FileRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.LgeMemoMediaImageFile;
	
	@Inject
	public FileRestoreProviderLgeMemoImage(@Named("File Destination") IFileContainerDestination fileContainerDestination) {
		super(fileContainerDestination, Category.ApplicationsPreInstalled, ENTRY_ID);
	}

}
