/*
 * Restores Plurk account rows to the PlurksAccounts content URI, keeping _id and naming
 * BaseColumns._ID as the id column. Besides the account fields and default flag, both latest-sync
 * timestamps are copied. isSupported probes the table with a trial insert that carries only
 * user_id.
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

public class HtcApplicationSettingsPlurksAccountsRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsPlurksAccounts;
	
	/**
	 * This is the allow-list passed to IncludePropertyFilter; columns not named here, including
	 * any added by the provider, are not restored.
	 */
	private static final String[] PLURKS_ACCOUNTS_RESTORE_PROPERTIES = {
		"_id", "user_id", "username", "password", "default_account", "latestSyncMessageTime" ,"latestSyncUserTime",
	};

	@Inject
	public HtcApplicationSettingsPlurksAccountsRestoreProvider(IContentResolver contentResolver, IContentUriMap oldToNewUriMap, final Logger logger) {
		super(Category.ApplicationSettings, 
				ENTRY_ID,
				contentResolver,
				oldToNewUriMap,
				new IncludePropertyFilter(PLURKS_ACCOUNTS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(HtcApplicationSettings.PlurksAccounts.CONTENT_URI),
				HtcApplicationSettings.PlurksAccounts.CONTENT_URI,
				BaseColumns._ID);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntry) {
		// Only user_id is set on the trial row, and no deleteWhere clause is given, unlike the
		// footprint and plurk message probes.
		return new ContentInsertSupported(
			getContentResolver(), 
			HtcApplicationSettings.PlurksAccounts.CONTENT_URI)
			.withValue("user_id", "dummy")
			.isSupported();
	}
}
