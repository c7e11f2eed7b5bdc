/*
 * Restores IM provider-account rows into ApplicationSettingsIM.ProvidersAccount. The constructor
 * sets a ten-column filter, an identity URI builder and "_id" as the id column. preRestore clears
 * the target through the delete helper named for ignoring unsupported targets. There is no
 * isSupported override, so support checking is left to the base.
 */
package com.belvirix.backup.provider.restore.appsettings;

import com.google.inject.Inject;
import com.belvirix.android.content.ApplicationSettingsIM;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class ApplicationSettingsIMProvidersAccountRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Columns kept per row, including the account credential and status fields.
	 */
	private static final String[] IM_PROVIDERS_ACCOUNT_RESTORE_PROPERTIES = new String[] {
		"_id",
		"account_connStatus",
		"account_username",
		"account_pw",
		"fullname",
		"name",
		"account_locked",
		"account_id",
		"category",
		"account_presenceStatus"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImProvidersAccount;

	@Inject
	public ApplicationSettingsIMProvidersAccountRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_PROVIDERS_ACCOUNT_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.ProvidersAccount.CONTENT_URI), ApplicationSettingsIM.ProvidersAccount.CONTENT_URI, "_id");
	}
	
	/**
	 * Passes the inherited resolver, URI and id column to deleteIgnoreUnsupported.
	 */
	@Override
	public void preRestore(ProviderContext providerContext)
	{
		ContentUriUtils.deleteIgnoreUnsupported(contentResolver, contentUri, idPropertyName);
	}
}
