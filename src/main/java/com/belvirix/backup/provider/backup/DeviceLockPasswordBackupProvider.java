/*
 * Backs up the device-lock password file in the SystemSettings category, passing the root entry,
 * the file entry type and the password file path to SystemFileBackupProviderBase, which does all
 * the indexing and writing.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import javax.inject.Inject;

public class DeviceLockPasswordBackupProvider extends SystemFileBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsPasswordDeviceLock;

	@Inject
	public DeviceLockPasswordBackupProvider(Context context) {
		super(Category.SystemSettings, ENTRY_ID,  
				EntryType.FilePasswordDeviceLock, context,
				DataSystemFiles.PASSWORD_FILE_PATH);
	}

}
