/*
 * Restore provider for files in the sprite folder. It uses the "Sprite Folder Destination" binding
 * and the SpriteFolderOnStorage category, with all behaviour inherited.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderSpriteFolder extends FileRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.FileInSpriteFolder;

	@Inject
	public FileRestoreProviderSpriteFolder(
			@Named("Sprite Folder Destination") IFileContainerDestination fileContainerDestination) {
		super(fileContainerDestination, Category.SpriteFolderOnStorage, ENTRY_ID);
	}
}
