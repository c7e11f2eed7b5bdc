/*
 * Restores the newer live wallpaper info entry as a system file, filed under Home.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSystemFile;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderWallpaperLive extends FileRestoreProviderSystemFileBase {
	public static final EntryType ENTRY_ID = EntryType.FileLiveWallpaperInfoNew;
	
	@Inject
	public FileRestoreProviderWallpaperLive(Context context) {
		// The destination is not injected as it is for the plain wallpaper providers: each
		// instance builds its own FileContainerDestinationSystemFile, and the Context goes to the
		// system-file base.
		super(Category.Home, ENTRY_ID, context,
				new FileContainerDestinationSystemFile());
	}
}
