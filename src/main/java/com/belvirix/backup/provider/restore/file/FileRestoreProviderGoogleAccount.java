/*
 * Restores the Google accounts data entry into System Settings through a spritebud file
 * destination created per instance, with FileRestoreProviderSpritebudFileBase handling the upload
 * to the daemon.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.SyncHelper;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSpritebudFile;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

public class FileRestoreProviderGoogleAccount extends
		FileRestoreProviderSpritebudFileBase {
	
	public static final EntryType ENTRY_ID = EntryType.GoogleAccountsData;
	Context context;
	
	@Inject
	public FileRestoreProviderGoogleAccount(Context context) {
		super(context, new FileContainerDestinationSpritebudFile(),
				Category.SystemSettings, ENTRY_ID);
		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Replaces the base check that the daemon is running: this entry is supported only when
		// SyncHelper reports that the device has no sync account.
		return SyncHelper.hasSyncAccount(this.context) == false;
	}
	
}
