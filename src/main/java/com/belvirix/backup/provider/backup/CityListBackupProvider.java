/*
 * Backs up the single system file at DataSystemFiles.CITYLIST_FILE_PATH under the SystemSettings
 * category, using ENTRY_ID for the provider and LgeFileClityList for the file's entry.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class CityListBackupProvider extends SystemFileBackupProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeAlarmClityList;

    @Inject
	public CityListBackupProvider(final Context context) {
		super(Category.SystemSettings, ENTRY_ID, EntryType.LgeFileClityList, context, DataSystemFiles.CITYLIST_FILE_PATH);
	}
}
