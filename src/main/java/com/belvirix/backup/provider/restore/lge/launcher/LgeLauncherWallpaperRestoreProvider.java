/*
 * Restores launcher wallpaper rows into the launcher wallpaper URI, keeping only the listed
 * columns. A restore is supported only when that URI exists on the device and already holds at
 * least one row.
 */
package com.belvirix.backup.provider.restore.lge.launcher;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeLauncherFavorites;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class LgeLauncherWallpaperRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.LgeLauncherWallpaper;
	/**
	 * Columns copied from each backed-up wallpaper row, spelled as the provider's column names.
	 */
	private final static String[] LAUNCHER_FAVORITES_RESTORE_PROPERTIES = { "_id",
			"thumnail", "position",
			"uri", "filepath",
			"title" };

	@Inject
	public LgeLauncherWallpaperRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
		super(Category.SystemSettings, ENTRY_ID, contentResolver, contentUriMap, new IncludePropertyFilter(LAUNCHER_FAVORITES_RESTORE_PROPERTIES),
				new IdentityUriBuilder(LgeLauncherFavorites.Wallaper.CONTENT_URI), LgeLauncherFavorites.Wallaper.CONTENT_URI,
				"_id");
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		if (contentUri == null) {
			throw new IllegalStateException("contentUri cannot be null");
		}
		
		// uriExists is checked first, so getCount is skipped when the URI is absent. A count of
		// zero also means unsupported.
		return contentResolver.uriExists(contentUri) && contentResolver.getCount(contentUri) > 0;
	}
}
