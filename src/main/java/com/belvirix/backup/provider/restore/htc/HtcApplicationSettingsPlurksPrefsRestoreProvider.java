/*
 * Restores Plurk preference rows as key/value pairs to the PlurksPrefs content URI, with no id
 * column. Before rows are written, preRestore passes the URI to
 * ContentUriUtils.deleteIgnoreUnsupported. isSupported probes the table with a trial insert of a
 * boolean preference.
 */
package com.belvirix.backup.provider.restore.htc;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.HtcApplicationSettings;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class HtcApplicationSettingsPlurksPrefsRestoreProvider extends ContentRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsPlurksPrefs;
	
	/**
	 * Only key and value are copied; no _id column is kept, which matches the null id column
	 * passed to the base.
	 */
	private static final String[] PLURKS_PREFS_RESTORE_PROPERTIES = {
		"key",
		"value"
	};

	@Inject
	public HtcApplicationSettingsPlurksPrefsRestoreProvider(IContentResolver contentResolver, IContentUriMap oldToNewUriMap, final Logger logger) {
		super(Category.ApplicationSettings, 
				ENTRY_ID,
				contentResolver,
				oldToNewUriMap,
				new IncludePropertyFilter(PLURKS_PREFS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(HtcApplicationSettings.PlurksPrefs.CONTENT_URI),
				HtcApplicationSettings.PlurksPrefs.CONTENT_URI,
				null);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntry) {
		// The trial row sets enableFullNames to true, and no deleteWhere clause is given, so the
		// probe names no row for removal.
		return new ContentInsertSupported(
			getContentResolver(), HtcApplicationSettings.PlurksPrefs.CONTENT_URI)
			.withValue("key", "enableFullNames")
			.withValue("value", true)
			.isSupported();
	}
	
	/**
	 * This runs ahead of the row restore. idPropertyName is the null passed to the constructor, so
	 * the delete helper receives no id column name.
	 */
	@Override
	public void preRestore(ProviderContext providerContext) {
		ContentUriUtils.deleteIgnoreUnsupported(contentResolver, contentUri, idPropertyName);
	}
}
