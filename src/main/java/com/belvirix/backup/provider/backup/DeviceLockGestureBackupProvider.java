/*
 * Backs up the device-lock gesture file in the SystemSettings category, passing the root entry,
 * the file entry type and the gesture file path to SystemFileBackupProviderBase, which does all
 * the indexing and writing.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class DeviceLockGestureBackupProvider extends SystemFileBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsGestureDeviceLock;

	@Inject
	public DeviceLockGestureBackupProvider(Context context) {
		super(Category.SystemSettings, ENTRY_ID,  
				EntryType.FileGestureDeviceLock, context,
				DataSystemFiles.GESTURE_FILE_PATH);
	}

}
