/*
 * Shared launcher scenes restore for both scene entry types, which differ only in category and
 * entry type. It copies the listed columns into the launcher scenes URI. A restore is supported
 * only when both launcher settings permissions are held and the scenes table exists and already
 * has rows.
 */
package com.belvirix.backup.provider.restore.lge.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeLauncherFavorites;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class LgeLauncherScenesRestoreProviderBase extends ContentRestoreProviderBase {
	/**
	 * Columns kept from each backed-up scene row; all others are dropped by the include filter.
	 */
	private final static String[] LAUNCHER_FAVORITES_RESTORE_PROPERTIES = { "_id", "sceneidx", "screennum",
			"screenidx", "screen0", "screen1", "screen2", "screen3",
			"screen4", "screen5", "screen6", "wallpapertype",
			"wallpaperres", "wallpaperbitmap", "packagename", "classname",
			"name" };
	
	private final Context context;
	
	public LgeLauncherScenesRestoreProviderBase(Context context, IContentResolver contentResolver, Category category, EntryType entryId, IContentUriMap contentUriMap) {
		super(category, entryId, contentResolver, contentUriMap, new IncludePropertyFilter(LAUNCHER_FAVORITES_RESTORE_PROPERTIES), new IdentityUriBuilder(LgeLauncherFavorites.Scenes.CONTENT_URI),
				LgeLauncherFavorites.Scenes.CONTENT_URI, "_id");
		this.context = context;
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Fails fast with IllegalStateException instead of querying a null URI.
		if (contentUri == null) {
			throw new IllegalStateException("contentUri cannot be null");
		}
		
		try {
			// The checks short-circuit in order, so the provider is queried only when both
			// permissions are held. An empty table reports unsupported.
			return PackageInformation.hasPermission(context, "com.lge.launcher2.permission.READ_SETTINGS") &&
					PackageInformation.hasPermission(context, "com.lge.launcher2.permission.WRITE_SETTINGS") &&
					contentResolver.uriExists(contentUri) &&
					contentResolver.getCount(contentUri) > 0;
		} catch(SQLiteException e) {
			// A failing launcher provider means scenes are not supported
		}
	
		// Reached when a check is false or the provider throws SQLiteException.
		return false;
	}
}
