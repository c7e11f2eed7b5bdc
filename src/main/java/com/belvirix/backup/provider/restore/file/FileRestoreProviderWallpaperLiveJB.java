/*
 * Wired the same way as the newer live wallpaper provider, but bound to the JB variant of the live
 * wallpaper info entry type and filed under Home.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSystemFile;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderWallpaperLiveJB extends FileRestoreProviderSystemFileBase {
	public static final EntryType ENTRY_ID = EntryType.FileLiveWallpaperInfoNewJB;

	@Inject
	public FileRestoreProviderWallpaperLiveJB(Context context) {
		// A fresh FileContainerDestinationSystemFile is created per instance, and only the entry
		// type separates this class from FileRestoreProviderWallpaperLive.
		super(Category.Home, ENTRY_ID, context,
				new FileContainerDestinationSystemFile());
	}
}
