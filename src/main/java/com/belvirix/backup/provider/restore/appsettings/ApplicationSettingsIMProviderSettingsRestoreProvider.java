/*
 * Restores IM provider setting rows into ApplicationSettingsIM.ProviderSettings. The constructor
 * configures the base with a four-column filter, an identity URI builder and "_id" as the id
 * column. preRestore runs the plain delete helper on the target, and isSupported probes it with
 * "_id" 1. onContentValues records each row's original id before the row proceeds.
 */
package com.belvirix.backup.provider.restore.appsettings;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.ApplicationSettingsIM;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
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

public class ApplicationSettingsIMProviderSettingsRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Four columns kept per setting row: the id, the owning provider, and a name/value pair.
	 */
	private static final String[] IM_PROVIDER_SETTINGS_RESTORE_PROPERTIES = new String[] {
		"_id",
		"provider",
		"name",
		"value"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImProviderSettings;

	@Inject
	public ApplicationSettingsIMProviderSettingsRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_PROVIDER_SETTINGS_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.ProviderSettings.CONTENT_URI), ApplicationSettingsIM.ProviderSettings.CONTENT_URI, "_id");
	}
	
	/**
	 * Calls ContentUriUtils.delete rather than the deleteIgnoreUnsupported variant used by the
	 * blocked-contacts and provider-account restores.
	 */
	@Override
	public void preRestore(ProviderContext providerContext)
	{
		ContentUriUtils.delete(contentResolver, contentUri, idPropertyName);
	}
	
	/**
	 * Availability rests only on the probe insert with "_id" 1; index and header are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), ApplicationSettingsIM.ProviderSettings.CONTENT_URI);
		
		contentInsertSupported.withValue("_id", 1);
		
		return contentInsertSupported.isSupported();
	}
	
	/**
	 * Saves the id as text in oldId, so an _id of 3 gives "3", then returns Process.
	 */
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues)
	{
		if(idPropertyName != null)
		{
			oldId = contentValues.getAsString(idPropertyName);
		}
		
		return ContentValuesResult.Process;
	}
}
