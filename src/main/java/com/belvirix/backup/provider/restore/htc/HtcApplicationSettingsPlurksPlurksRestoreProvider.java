/*
 * Restores Plurk message rows to the PlurksPlurks content URI, copying the listed columns and
 * naming _ID as the id column. For each row, onContentValues records the row's stored _id in the
 * inherited oldId field and lets processing continue with the values unchanged. isSupported tests
 * the table with a trial row at a fixed _id and a deleteWhere clause for that same id.
 */
package com.belvirix.backup.provider.restore.htc;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.HtcApplicationSettings;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class HtcApplicationSettingsPlurksPlurksRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsPlurksPlurks;
	
	/**
	 * Column names are used exactly as they stand, for example "avastar" and "is_unreaded",
	 * because IncludePropertyFilter matches them by name.
	 */
	private static final String[] PLURKS_PLURKS_RESTORE_PROPERTIES = {
		"_id", "pid", "response_seen", "qualifier", "response_count", "limited_to", "no_comments", "is_unreaded", "lang", "content_raw", "content", "user_id", "plurk_type" ,"posted", "owner_id", "avastar", "user_name", "nick_name",
		"qualifier_translated",
	};

	@Inject
	public HtcApplicationSettingsPlurksPlurksRestoreProvider(IContentResolver contentResolver, IContentUriMap oldToNewUriMap, final Logger logger) {
		super(Category.ApplicationSettings, 
				ENTRY_ID,
				contentResolver,
				oldToNewUriMap,
				new IncludePropertyFilter(PLURKS_PLURKS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(HtcApplicationSettings.PlurksPlurks.CONTENT_URI),
				HtcApplicationSettings.PlurksPlurks.CONTENT_URI,
				BaseColumns._ID);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntry) {
		// The trial row uses _id 10001 with limited_to 0, and the deleteWhere argument "10001" is
		// the string form of that same id, so the two must change together.
		return new ContentInsertSupported(
			getContentResolver(), HtcApplicationSettings.PlurksPlurks.CONTENT_URI)
			.withValue(BaseColumns._ID, 10001L)
			.withValue("limited_to", 0)
			.deleteWhere(BaseColumns._ID + "=?", new String[] { "10001" })
			.isSupported();
	}
	
	/**
	 * This runs once per restored row. It does not alter the values and always returns Process, so
	 * its only effect is updating oldId.
	 */
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Remember the old identity
		if(null != idPropertyName) {
			// getAsString yields text even for a numeric _id. If the row lacks the column, oldId
			// becomes null rather than keeping the previous row's id.
			oldId = contentValues.getAsString(idPropertyName);
		}
		
		return ContentValuesResult.Process;
	}
}
