/*
 * Backs up the live wallpaper info file at DataSystemFiles.LIVE_WALLPAPER_FILE_PATH through
 * SystemFileBackupProviderBase. It uses the Home category, settings entry
 * SystemSettingsWallpaperLiveNew and file entry FileLiveWallpaperInfoNew. Its priority constant is
 * shared with the JB variant.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class WallpaperLiveBackupProvider extends SystemFileBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWallpaperLiveNew;

	@Inject
	public WallpaperLiveBackupProvider(Context context)
	{
		super(Category.Home, ENTRY_ID,
				EntryType.FileLiveWallpaperInfoNew,
				context,
				DataSystemFiles.LIVE_WALLPAPER_FILE_PATH);
	}

	@Override
	public int getPriority() {
		return BACKUP_PROVIDER_WALLPAPER_LIVE_PRI;
	}
}
