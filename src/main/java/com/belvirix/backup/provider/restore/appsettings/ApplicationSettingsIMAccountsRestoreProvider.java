/*
 * Restores IM account rows into the ApplicationSettingsIM.Accounts content URI by configuring the
 * shared restore base class and overriding two hooks. The constructor gives the base a column
 * filter, an identity URI builder and "_id" as the id column. isSupported probes the target with a
 * sample "_id" before anything is written, and onContentValues records each incoming row's id.
 */
package com.belvirix.backup.provider.restore.appsettings;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.ApplicationSettingsIM;
import com.belvirix.android.content.ContentInsertSupported;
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

public class ApplicationSettingsIMAccountsRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Columns passed to the include filter; "_id" is listed here and is also the id column named
	 * in the constructor.
	 */
	private static final String[] IM_ACCOUNTS_RESTORE_PROPERTIES = new String[] {
		"_id",
		"name",
		"provider",
		"username",
		"pw",
		"active",
		"locked",
		"keep_signed_in",
		"last_login_state"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImAccounts;

	@Inject
	public ApplicationSettingsIMAccountsRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_ACCOUNTS_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.Accounts.CONTENT_URI), ApplicationSettingsIM.Accounts.CONTENT_URI, "_id");
	}
	
	/**
	 * Ignores the index and header; the verdict comes only from the probe set up with "_id" 9999
	 * against the accounts URI.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), ApplicationSettingsIM.Accounts.CONTENT_URI);
		
		contentInsertSupported.withValue("_id", 9999);
		
		return contentInsertSupported.isSupported();
	}
	
	/**
	 * Stores the row's id as text in the inherited oldId, so an _id of 42 becomes "42", then
	 * returns Process and leaves the row unchanged.
	 */
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues)
	{
		if(idPropertyName != null)
		{
			this.oldId = contentValues.getAsString(idPropertyName);
		}
		
		return ContentValuesResult.Process;
	}
}
