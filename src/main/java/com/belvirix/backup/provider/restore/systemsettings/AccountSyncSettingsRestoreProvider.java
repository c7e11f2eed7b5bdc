/*
 * Restores the device-wide automatic sync switch from a backup entry. isSupported allows the
 * restore only when this app holds the sync-settings write permission. restoreItem checks the
 * entry type, reads the entry's buffered properties and hands the one stored boolean to
 * ContentResolver.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.ContentResolver;
import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;

import java.util.logging.Logger;

public class AccountSyncSettingsRestoreProvider extends RestoreProviderBase {
	private static final Logger logger =
			Logger.getLogger(AccountSyncSettingsRestoreProvider.class.getSimpleName());

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsAccountSync;

	private Context context;

	@Inject
	public AccountSyncSettingsRestoreProvider(Context context) {
		super(Category.SystemSettings, ENTRY_ID);
		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageHeader) {
		// The index and image header are ignored; support depends only on whether this app holds
		// the permission on the current device.
		return PackageInformation.hasPermission(context,
				"android.permission.WRITE_SYNC_SETTINGS");
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
			throws Exception {
		// A header of any other type means the reader is at data this provider cannot parse, so it
		// fails with a format error before reading anything.
		if (entryHeader.getEntryType() != ENTRY_ID.getValue()) {
			logger.severe("EntryType " + entryHeader.getEntryType() + " is not AccountSyncSettings");
			throw new ImageFileFormatException("EntryType does not match");
		}

		BufferedContainer bc = BufferedContainer.createForRead(entryHeader);

		// The container has to be filled from the reader before any property lookup, so this read
		// must come before getProperty.
		bc.read(imageReader);

		boolean enabled = bc.getProperty("master_sync_auto").getBoolValue();
		logger.info("Calling ContentResolver.setMasterSyncAutomatically() with " + enabled);
		ContentResolver.setMasterSyncAutomatically(enabled);
	}

    @Override
    public void preRestore(ProviderContext context) {
    }

}
