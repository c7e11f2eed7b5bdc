/*
 * Restores the legacy live wallpaper info entry as a system file, listed under SystemSettings like
 * the other legacy providers.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSystemFile;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderWallpaperLiveLegacy extends FileRestoreProviderSystemFileBase {
	public static final EntryType ENTRY_ID = EntryType.FileLiveWallpaperInfoLegacy;
	
	@Inject
	public FileRestoreProviderWallpaperLiveLegacy(Context context) {
		// Only the category and entry type differ from the newer live wallpaper providers; the
		// destination is again a new FileContainerDestinationSystemFile.
		super(Category.SystemSettings, ENTRY_ID, context,
				new FileContainerDestinationSystemFile());
	}
}
