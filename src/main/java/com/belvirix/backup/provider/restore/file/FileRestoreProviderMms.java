/*
 * Restores MMS file entries under Sms through the destination bound as "MMS Uri Destination". A
 * restore happens only when ProviderUtils says the message provider needs restoring and the base
 * class also supports the entry.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderUtils;

public class FileRestoreProviderMms extends FileRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.FileMms;
	private final Context context;

	@Inject
	public FileRestoreProviderMms(
			@Named("MMS Uri Destination") IFileContainerDestination fileContainerDestination,
			Context context) {
		super(fileContainerDestination, Category.Sms, ENTRY_ID);
		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader entryHeader) {
		// The && evaluates the message provider check first. If it returns false,
		// super.isSupported is never called.
		return (ProviderUtils.isMessageProviderRestoreRequired(context, index,
				entryHeader, getCategory()) && super.isSupported(index,
				entryHeader));
	}

}
