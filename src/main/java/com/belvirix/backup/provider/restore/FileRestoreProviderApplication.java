/*
 * Binds the generic file restore provider to application entries: Guice injects the destination
 * bound as "Package Destination", and the category and entry type are fixed to Applications and
 * FileApplication.
 */
package com.belvirix.backup.provider.restore;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.file.FileRestoreProvider;

public class FileRestoreProviderApplication extends FileRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.FileApplication;
	
	@Inject
	public FileRestoreProviderApplication(
			@Named("Package Destination") IFileContainerDestination destination) {
		super(destination, Category.Applications, ENTRY_ID);
	}
}
