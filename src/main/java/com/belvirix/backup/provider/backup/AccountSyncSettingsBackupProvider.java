/*
 * Records the device's automatic-sync master switch as one entry in the system settings category.
 * buildIndex reports one item for this entry type. backup reads the flag through ContentResolver,
 * stores it under a single named property in a buffered container, and writes that container to
 * the image writer.
 */
package com.belvirix.backup.provider.backup;

import android.content.ContentResolver;
import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class AccountSyncSettingsBackupProvider extends BackupProviderBase {
	public static final Logger logger = Logger.getLogger(AccountSyncSettingsBackupProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsAccountSync;
	public static final String PROP_MASTER_SYNC_AUTO = "master_sync_auto";

	@Inject
	public AccountSyncSettingsBackupProvider(Context context) {
		super(Category.SystemSettings, ENTRY_ID);
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		// Counts exactly one item, which matches the single container that backup writes.
		index.updateCategoryEntryItem(this.getCategory(), this.getEntryType(), 1);
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		BufferedContainer propertyWriter = BufferedContainer.createForWrite(this.getCategory(), this.getEntryType());

		// Static platform call that returns one boolean for the whole device, not a value per
		// account.
		boolean masterSyncAuto = ContentResolver.getMasterSyncAutomatically();
		propertyWriter.addProperty(PROP_MASTER_SYNC_AUTO, new PropertyValue(masterSyncAuto));

		propertyWriter.write(imageFileWriter);
	}
}
