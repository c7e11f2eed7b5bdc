/*
 * Restores IM provider rows into ApplicationSettingsIM.Providers. The constructor gives the base a
 * five-column filter, an identity URI builder and "_id" as the id column. isSupported probes the
 * Providers URI with a sample row plus a matching delete selection, and onContentValues saves each
 * incoming row's original id.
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

public class ApplicationSettingsIMProvidersRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Five provider columns kept by the include filter.
	 */
	private static final String[] IM_PROVIDERS_RESTORE_PROPERTIES = new String[] {
		"_id",
		"name",
		"fullname",
		"category",
		"signup_url"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImProviders;

	@Inject
	public ApplicationSettingsIMProvidersRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_PROVIDERS_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.Providers.CONTENT_URI), ApplicationSettingsIM.Providers.CONTENT_URI, "_id");
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), ApplicationSettingsIM.Providers.CONTENT_URI);
		
		// withValue returns the probe, so deleteWhere attaches "_id=?" with the argument "10001",
		// the same id just set, which lets the probe row be selected for removal.
		contentInsertSupported.withValue("_id", 10001).deleteWhere("_id=?", new String[] { "10001" });
		
		return contentInsertSupported.isSupported();
	}
	
	/**
	 * Copies the row's id as text into oldId and returns Process without altering the values.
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
