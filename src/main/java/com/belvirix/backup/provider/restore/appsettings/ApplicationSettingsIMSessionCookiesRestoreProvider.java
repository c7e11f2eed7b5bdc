/*
 * Restores IM session cookie rows into ApplicationSettingsIM.SessionCookies using only constructor
 * configuration: five filtered columns, an identity URI builder over the same URI and "_id" as the
 * id column, with all restore steps left to the base.
 */
package com.belvirix.backup.provider.restore.appsettings;

import com.google.inject.Inject;
import com.belvirix.android.content.ApplicationSettingsIM;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class ApplicationSettingsIMSessionCookiesRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Cookie columns kept per row: the id, provider, account and a name/value pair.
	 */
	private static final String[] IM_SESSION_COOKIES_RESTORE_PROPERTIES = new String[] {
		"_id",
		"provider",
		"account",
		"name",
		"value"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImSessionCookies;

	@Inject
	public ApplicationSettingsIMSessionCookiesRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_SESSION_COOKIES_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.SessionCookies.CONTENT_URI), ApplicationSettingsIM.SessionCookies.CONTENT_URI, "_id");
	}
}
