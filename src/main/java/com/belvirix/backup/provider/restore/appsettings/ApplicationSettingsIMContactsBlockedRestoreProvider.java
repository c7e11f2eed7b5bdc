/*
 * Restores blocked-contact rows into ApplicationSettingsIM.ContactsBlocked. The constructor
 * configures the restore base with a 24-column filter, an identity URI builder and "_id" as the id
 * column. preRestore clears the target through the delete helper named for ignoring unsupported
 * targets. isSupported decides availability by probing an insert that fills every filtered column,
 * and it reads the resolver and URI back through the base getters.
 */
package com.belvirix.backup.provider.restore.appsettings;

import com.google.inject.Inject;
import com.belvirix.android.content.ApplicationSettingsIM;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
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

public class ApplicationSettingsIMContactsBlockedRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Filter columns; the probe in isSupported sets exactly these 24 names, in the same order.
	 */
	private static final String[] IM_CONTACTS_BLOCKED_RESTORE_PROPERTIES = new String[] {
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
		"chat_contact_id",
		"rejected"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImContactsBlocked;

	@Inject
	public ApplicationSettingsIMContactsBlockedRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_CONTACTS_BLOCKED_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.ContactsBlocked.CONTENT_URI), ApplicationSettingsIM.ContactsBlocked.CONTENT_URI, "_id");
	}
	
	/**
	 * Passes the inherited resolver, URI and id column to deleteIgnoreUnsupported, unlike the
	 * plain ContentUriUtils.delete used by the provider-settings restore.
	 */
	@Override
	public void preRestore(ProviderContext providerContext)
	{
		ContentUriUtils.deleteIgnoreUnsupported(contentResolver, contentUri, idPropertyName);
	}
	
	/**
	 * Index and header are not read; the answer rests only on the probe.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), getContentUri());
		
		// Each withValue call returns the probe, so the chain sets 10001L on all 24 filtered
		// columns and gives the test insert a value for every column a restored row can carry.
		contentInsertSupported.
			withValue("_id", 10001L).
			withValue("last_unread_message", 10001L).
			withValue("shortcut", 10001L).
			withValue("jid_resource", 10001L).
			withValue("avatars_data", 10001L).
			withValue("qc", 10001L).
			withValue("username", 10001L).
			withValue("groupchat", 10001L).
			withValue("contact_id", 10001L).
			withValue("contactList", 10001L).
			withValue("mode", 10001L).
			withValue("unsent_composed_message", 10001L).
			withValue("account", 10001L).
			withValue("nickname", 10001L).
			withValue("client_type", 10001L).
			withValue("subscriptionStatus", 10001L).
			withValue("last_message_date", 10001L).
			withValue("provider", 10001L).
			withValue("status", 10001L).
			withValue("avatars_hash", 10001L).
			withValue("subscriptionType", 10001L).
			withValue("type", 10001L).
			withValue("chat_contact_id", 10001L).
			withValue("rejected", 10001L);
		
		return contentInsertSupported.isSupported();
	}
}
