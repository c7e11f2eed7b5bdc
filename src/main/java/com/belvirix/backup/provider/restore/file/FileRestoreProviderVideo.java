/*
 * Restore provider for video file entries. It uses the "File Destination" binding and the Video
 * category, with all behaviour inherited from FileRestoreProvider.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderVideo extends FileRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.FileVideo;

	@Inject
	public FileRestoreProviderVideo(@Named("File Destination") IFileContainerDestination fileContainerDestination) {
		super(fileContainerDestination, Category.Video, ENTRY_ID);
	}
}
