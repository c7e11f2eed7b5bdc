/*
 * Backs up the file at DataSystemFiles.WORLDCLOCK_FILE_PATH in SystemSettings as LgeAlarmWorldList
 * with file entry LgeFileWorldList. Unlike the other providers here, its constructor is marked
 * with javax.inject.Inject rather than the Guice annotation.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import javax.inject.Inject;

public class WorldListBackupProvider extends SystemFileBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.LgeAlarmWorldList;

	@Inject
	public WorldListBackupProvider(Context context)
	{
		super(Category.SystemSettings, ENTRY_ID,
				EntryType.LgeFileWorldList,
				context,
				DataSystemFiles.WORLDCLOCK_FILE_PATH);
	}
}
