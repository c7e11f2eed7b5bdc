/*
 * Same as the live wallpaper provider, but for the file at
 * DataSystemFiles.JB_LIVE_WALLPAPER_FILE_PATH. It uses its own JB entry types,
 * SystemSettingsWallpaperLiveNewJB and FileLiveWallpaperInfoNewJB, and shares
 * BACKUP_PROVIDER_WALLPAPER_LIVE_PRI with the non-JB provider.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class WallpaperLiveJBBackupProvider extends SystemFileBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWallpaperLiveNewJB;

	@Inject
	public WallpaperLiveJBBackupProvider(Context context)
	{
		super(Category.Home, ENTRY_ID,
				EntryType.FileLiveWallpaperInfoNewJB,
				context,
				DataSystemFiles.JB_LIVE_WALLPAPER_FILE_PATH);
	}


	@Override
	public int getPriority() {
		return BACKUP_PROVIDER_WALLPAPER_LIVE_PRI;
	}
}
