/*
 * Restores footprint rows to the footprint content URI, copying the listed columns including _id.
 * BaseColumns._ID is named as the id column, so the base class knows each row's stored identity.
 * The injected oldToNewUriMap is passed through unchanged.
 */
package com.belvirix.backup.provider.restore.htc;

import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.HtcApplicationSettings;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class HtcApplicationSettingsFootprintsFootprintRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsFootprintsFootPrint;
	
	/**
	 * These are the columns copied by IncludePropertyFilter. Because _id is among them, each row's
	 * stored id travels with it alongside place details, coordinates, timestamps and media paths
	 * and names.
	 */
	private static final String[] FOOTPRINTS_FOOTPRINT_RESTORE_PROPERTIES = {
		"_id", "name", "tel", "addr", "comment", "category", "create_time", "latitude", "longitude", "site", "rate", "drawable_id", "version", "audio_path", "pic_path", "accuracy", "pic_name", "audio_name", "audio_length",
		"short_date",
	};

	@Inject
	public HtcApplicationSettingsFootprintsFootprintRestoreProvider(IContentResolver contentResolver, IContentUriMap oldToNewUriMap, final Logger logger) {
		// Unlike the footprint category provider, this provider passes BaseColumns._ID as the id
		// column name, and the write target is the footprint URI.
		super(Category.ApplicationSettings, 
				ENTRY_ID,
				contentResolver,
				oldToNewUriMap,
				new IncludePropertyFilter(FOOTPRINTS_FOOTPRINT_RESTORE_PROPERTIES),
				new IdentityUriBuilder(HtcApplicationSettings.FootprintFootprint.CONTENT_URI),
				HtcApplicationSettings.FootprintFootprint.CONTENT_URI,
				BaseColumns._ID);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntry) {
		return new ContentInsertSupported(getContentResolver(), HtcApplicationSettings.FootprintCategory.CONTENT_URI)
			.withValue("name", "dummy")
			.withValue("keyword", "dummy")
			.withValue("icon_id", 2130837708L)
			.deleteWhere("keyword=?", new String[]{"dummy"})
			.isSupported();
	}
}
