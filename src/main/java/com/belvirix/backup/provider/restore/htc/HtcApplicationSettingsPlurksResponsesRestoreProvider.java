/*
 * Restores Plurk response rows to the PlurksResponses content URI, copying the listed columns
 * including _id and naming _ID as the id column. Unlike the plurk message and user providers, it
 * does not override onContentValues. isSupported probes the table with a trial row holding only a
 * content value.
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

public class HtcApplicationSettingsPlurksResponsesRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsPlurksResponses;
	
	/**
	 * These are the columns copied by IncludePropertyFilter. pid is kept alongside _id, so each
	 * response carries its stored pid value unchanged.
	 */
	private static final String[] PLURKS_RESPONSES_RESTORE_PROPERTIES = {
		"_id", "pid", "qualifier", "no_comments", "lang", "content_raw", "content", "user_id", "posted" ,"owner_id", "avastar", "user_name", "nick_name",
		"qualifier_translated",
	};

	@Inject
	public HtcApplicationSettingsPlurksResponsesRestoreProvider(IContentResolver contentResolver, IContentUriMap oldToNewUriMap, final Logger logger) {
		super(Category.ApplicationSettings, 
				ENTRY_ID,
				contentResolver,
				oldToNewUriMap,
				new IncludePropertyFilter(PLURKS_RESPONSES_RESTORE_PROPERTIES),
				new IdentityUriBuilder(HtcApplicationSettings.PlurksResponses.CONTENT_URI),
				HtcApplicationSettings.PlurksResponses.CONTENT_URI,
				BaseColumns._ID);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntry) {
		// The trial insert sets only content and gives no deleteWhere clause.
		return new ContentInsertSupported(
			getContentResolver(), HtcApplicationSettings.PlurksResponses.CONTENT_URI)
			.withValue("content", "dummy")
			.isSupported();
	}
}
