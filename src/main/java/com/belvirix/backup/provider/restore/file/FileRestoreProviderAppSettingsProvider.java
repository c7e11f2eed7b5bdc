/*
 * Restores app settings provider data entries in the ApplicationSettings category. It writes to
 * the destination bound under the name "Provider Uri Destination", and all checking and copying
 * come from FileRestoreProvider.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderAppSettingsProvider extends FileRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.AppSettingsProviderData;
	
	@Inject
	public FileRestoreProviderAppSettingsProvider(@Named("Provider Uri Destination") IFileContainerDestination destination) {
		super(destination, Category.ApplicationSettings, ENTRY_ID);
	}
}
