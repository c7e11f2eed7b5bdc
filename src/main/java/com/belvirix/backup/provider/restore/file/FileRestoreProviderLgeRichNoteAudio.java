package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

/**
 * Rich note audio files go through the "File Destination" binding but are counted under
 * Category.ApplicationsPreInstalled.
 */
public class FileRestoreProviderLgeRichNoteAudio extends FileRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.LgeRichNoteMediaAudioFile;
	
	@Inject	
	public FileRestoreProviderLgeRichNoteAudio(@Named("File Destination") IFileContainerDestination fileContainerDestination) {
		super(fileContainerDestination, Category.ApplicationsPreInstalled, ENTRY_ID);
	}
}
