/*
 * Connects the generic content restore base to user dictionary words. Each entry is limited to the
 * id, word, frequency, locale and app id columns and restored into UserDictionary.Words, with _ID
 * as the id column. All restore behaviour comes from ContentRestoreProviderBase, since nothing is
 * overridden.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.provider.UserDictionary;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class UserDictionaryRestoreProvider  extends ContentRestoreProviderBase
{
	public static final EntryType ENTRY_ID = EntryType.UserDictionary;
	
	/**
	 * Columns kept from each backed-up word row; any other column is dropped before restore.
	 */
	private static final String[] USER_DICTIONARY_RESTORE_PROPERTIES = new String[] {
		UserDictionary.Words._ID, 
		UserDictionary.Words.WORD, 
		UserDictionary.Words.FREQUENCY,
		UserDictionary.Words.LOCALE, 
		UserDictionary.Words.APP_ID
	};

	@Inject
	public UserDictionaryRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap)
	{
		super(
			Category.SystemSettings, 
			ENTRY_ID, 
			contentResolver, 
			uriMap,
			new IncludePropertyFilter(USER_DICTIONARY_RESTORE_PROPERTIES),
			new IdentityUriBuilder(UserDictionary.Words.CONTENT_URI), 
			UserDictionary.Words.CONTENT_URI,
			UserDictionary.Words._ID);
	}
}
