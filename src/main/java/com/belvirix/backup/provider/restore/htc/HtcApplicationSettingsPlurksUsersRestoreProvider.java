/*
 * Restores Plurk user rows to the PlurksUsers content URI, copying the listed profile columns
 * including _id and naming _ID as the id column. Like the plurk message provider, onContentValues
 * records each row's stored _id in the inherited oldId field and lets the row proceed unchanged.
 * isSupported inserts a trial row at a fixed id, with a deleteWhere clause for that id.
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

public class HtcApplicationSettingsPlurksUsersRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsPlurksUsers;
	
	/**
	 * These columns span profile, relationship and status fields; IncludePropertyFilter leaves out
	 * any column not listed.
	 */
	private static final String[] PLURKS_USERS_RESTORE_PROPERTIES = {
		"_id", "display_name", "is_channel", "nick_name", "has_profile", "are_friends", "location", "theme", "date_of_birth" ,"relationship", "avatar", "fullname", "gender",
		"page_title", "is_blocked", "recruited", "karma",
	};

	@Inject
	public HtcApplicationSettingsPlurksUsersRestoreProvider(IContentResolver contentResolver, IContentUriMap oldToNewUriMap, final Logger logger) {
		super(Category.ApplicationSettings, 
				ENTRY_ID,
				contentResolver,
				oldToNewUriMap,
				new IncludePropertyFilter(PLURKS_USERS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(HtcApplicationSettings.PlurksUsers.CONTENT_URI),
				HtcApplicationSettings.PlurksUsers.CONTENT_URI,
				BaseColumns._ID);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntry) {
		// The trial row carries only _id 10001. The deleteWhere argument "10001" must match it, or
		// the clause would name a different row.
		return new ContentInsertSupported(
			getContentResolver(), HtcApplicationSettings.PlurksUsers.CONTENT_URI)
			.withValue(BaseColumns._ID, 10001L)
			.deleteWhere(BaseColumns._ID + "=?", new String[] { "10001" })
			.isSupported();
	}
	
	/**
	 * This is invoked per row with its values. The values are not altered and Process is always
	 * returned, so the only effect is updating oldId.
	 */
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Remember the old identity
		if(null != idPropertyName) {
			// When the row has no _id value, getAsString gives null, so oldId is cleared rather
			// than left over from the previous row.
			oldId = contentValues.getAsString(idPropertyName);
		}
		
		return ContentValuesResult.Process;
	}
}
