/*
 * Restore provider for HTC application settings file entries. It ties this EntryType to the
 * Application Settings category, writes through the destination injected under the name "File
 * Destination", and leaves all restore behaviour to FileRestoreProvider.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderHtcApplicationSettings extends FileRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.FileHtcApplicationSettings;

	@Inject
	public FileRestoreProviderHtcApplicationSettings(@Named("File Destination")IFileContainerDestination fileContainerDestination) {
		super(fileContainerDestination, Category.ApplicationSettings, ENTRY_ID);
	}
	
}
