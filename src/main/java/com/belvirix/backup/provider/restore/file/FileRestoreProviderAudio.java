/*
 * Restores audio file entries in the Audio category. It writes to the destination bound under the
 * name "File Destination", and all checking and copying come from FileRestoreProvider.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderAudio extends FileRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.FileAudio;
	
	@Inject
	public FileRestoreProviderAudio(@Named("File Destination") IFileContainerDestination destination) {
		super(destination, Category.Audio, ENTRY_ID);
	}
}
