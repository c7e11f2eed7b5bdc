/*
 * Registers the restore provider for the newer wallpaper entry type, filing it under the Home
 * category and writing into the injected wallpaper destination.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderWallpaper extends FileRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.FileWallpaperNew;
	
	@Inject
	public FileRestoreProviderWallpaper(@Named("Wallpaper Destination") IFileContainerDestination fileWallpaperDestination) {
		// The destination comes from the binding named "Wallpaper Destination", which the legacy
		// wallpaper provider also receives.
		super(fileWallpaperDestination,
			Category.Home,
			ENTRY_ID);
	}
}
