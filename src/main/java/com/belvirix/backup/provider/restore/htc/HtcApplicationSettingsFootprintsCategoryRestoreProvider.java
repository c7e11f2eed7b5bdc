/*
 * Restores rows of the footprints category table to its content URI through the generic content
 * restore base. Only the keyword, name and icon_id columns are copied, and no id column name is
 * given. Before a restore, isSupported checks whether the table accepts a trial insert.
 */
package com.belvirix.backup.provider.restore.htc;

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

public class HtcApplicationSettingsFootprintsCategoryRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsFootprintsCategory;
	
	/**
	 * These are the columns kept by IncludePropertyFilter, and they are the same three columns the
	 * support probe fills in.
	 */
	private static final String[] FOOTPRINTS_CATEGORY_RESTORE_PROPERTIES = {
		"keyword", "name", "icon_id",
	};

	@Inject
	public HtcApplicationSettingsFootprintsCategoryRestoreProvider(IContentResolver contentResolver, IContentUriMap oldToNewUriMap, final Logger logger) {
		// The same CONTENT_URI goes to both IdentityUriBuilder and the content URI argument. The
		// final null leaves the id column name unset, whereas the footprint provider passes _ID.
		super(Category.ApplicationSettings, 
				ENTRY_ID,
				contentResolver,
				oldToNewUriMap,
				new IncludePropertyFilter(FOOTPRINTS_CATEGORY_RESTORE_PROPERTIES),
				new IdentityUriBuilder(HtcApplicationSettings.FootprintCategory.CONTENT_URI),
				HtcApplicationSettings.FootprintCategory.CONTENT_URI, null);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntry) {
		// Support is probed by inserting a dummy row with all three restored columns, with a
		// deleteWhere clause matching its dummy keyword; the entry counts as restorable only when
		// isSupported reports success.
		return new ContentInsertSupported(getContentResolver(), HtcApplicationSettings.FootprintCategory.CONTENT_URI)
			.withValue("name", "dummy")
			.withValue("keyword", "dummy")
			.withValue("icon_id", 2130837708L)
			.deleteWhere("keyword=?", new String[]{"dummy"})
			.isSupported();
	}
}
