/*
 * Restores IM presence rows into ApplicationSettingsIM.Presence by configuring the restore base
 * with seven filtered columns, an identity URI builder and "_id" as the id column. The only
 * override, isSupported, gates the restore on a probe insert against the Presence URI.
 */
package com.belvirix.backup.provider.restore.appsettings;

import com.google.inject.Inject;
import com.belvirix.android.content.ApplicationSettingsIM;
import com.belvirix.android.content.ContentInsertSupported;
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

public class ApplicationSettingsIMPresenceRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Presence columns passed to the include filter; "_id" matches the id column given to the
	 * base.
	 */
	private static final String[] IM_PRESENCE_RESTORE_PROPERTIES = new String[] {
		"_id",
		"contact_id",
		"jid_resource",
		"client_type",
		"priority",
		"mode",
		"status"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImPresence;

	@Inject
	public ApplicationSettingsIMPresenceRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_PRESENCE_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.Presence.CONTENT_URI), ApplicationSettingsIM.Presence.CONTENT_URI, "_id");
	}
	
	/**
	 * Builds the probe with "_id" 9999 and returns its result; neither the index nor the entry
	 * header is consulted.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), ApplicationSettingsIM.Presence.CONTENT_URI);
		
		contentInsertSupported.withValue("_id", 9999);
		
		return contentInsertSupported.isSupported();
	}
}
