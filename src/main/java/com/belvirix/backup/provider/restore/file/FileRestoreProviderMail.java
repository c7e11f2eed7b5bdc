package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

/**
 * Restores mail file entries through the "File Destination" binding under Category.Mail.
 */
public class FileRestoreProviderMail extends FileRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.FileMail;

	@Inject
	public FileRestoreProviderMail(
			@Named("File Destination") IFileContainerDestination fileContainerDestination) {
		super(fileContainerDestination, Category.Mail, ENTRY_ID);
	}

}
