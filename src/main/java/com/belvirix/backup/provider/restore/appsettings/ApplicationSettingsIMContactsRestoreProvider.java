/*
 * Restores IM contact rows into ApplicationSettingsIM.Contacts. The constructor gives the restore
 * base a 24-column include filter, an identity URI builder and "_id" as the id column. isSupported
 * probes the Contacts URI with only an "_id" of 1. onContentValues captures each row's original id
 * into the inherited oldId before letting the row through.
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

public class ApplicationSettingsIMContactsRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Columns kept for each contact row by the include filter.
	 */
	private static final String[] IM_CONTACTS_RESTORE_PROPERTIES = new String[] {
		"_id",
		"last_unread_message",
		"shortcut",
		"jid_resource",
		"avatars_data",
		"qc",
		"username",
		"groupchat",
		"contact_id",
		"contactList",
		"mode",
		"unsent_composed_message",
		"account",
		"nickname",
		"client_type",
		"subscriptionStatus",
		"last_message_date",
		"provider",
		"status",
		"avatars_hash",
		"subscriptionType",
		"type",
		"chats_contact_id",
		"rejected"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImContacts;

	@Inject
	public ApplicationSettingsIMContactsRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_CONTACTS_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.Contacts.CONTENT_URI), ApplicationSettingsIM.Contacts.CONTENT_URI, "_id");
	}
	
	/**
	 * Unlike the blocked-contacts probe, this one fills only "_id"; the index and header arguments
	 * play no part.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), ApplicationSettingsIM.Contacts.CONTENT_URI);
		
		contentInsertSupported.withValue("_id", 1);
		
		return contentInsertSupported.isSupported();
	}
	
	/**
	 * getAsString turns the stored id into text, so a Long 7 becomes "7", and an absent key gives
	 * null. Returning Process passes the row on untouched.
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
