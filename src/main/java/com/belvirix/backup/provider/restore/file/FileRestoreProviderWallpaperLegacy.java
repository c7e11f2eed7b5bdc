/*
 * Restores the legacy wallpaper entry type into the same named wallpaper destination as the newer
 * provider, but lists it under SystemSettings instead of Home.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderWallpaperLegacy extends FileRestoreProvider {
	/**
	 * Entries are matched by this type, which is distinct from the newer provider's
	 * FileWallpaperNew, so each provider handles its own entries.
	 */
	public static final EntryType ENTRY_ID = EntryType.FileWallpaperLegacy;
	
	@Inject
	public FileRestoreProviderWallpaperLegacy(@Named("Wallpaper Destination") IFileContainerDestination fileWallpaperDestination) {
		super(fileWallpaperDestination,
			Category.SystemSettings,
			ENTRY_ID);
	}
}
