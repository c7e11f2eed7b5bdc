/*
 * Restores IM chat rows into the ApplicationSettingsIM.Chats content URI through constructor
 * configuration alone: a column filter, an identity URI builder over the same URI and "_id" as the
 * id column, with every restore step left to the base class.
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

public class ApplicationSettingsIMChatsRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Only these eight columns are given to the include filter for chat rows.
	 */
	private static final String[] IM_CHATS_RESTORE_PROPERTIES = new String[] {
		"_id",
		"contact_id",
		"jid_resource",
		"groupchat",
		"last_unread_message",
		"last_message_date",
		"unsent_composed_message",
		"shortcut"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImChats;

	@Inject
	public ApplicationSettingsIMChatsRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		// ENTRY_ID is reused here, so the declared entry type and the one the base receives cannot
		// drift apart.
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_CHATS_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.Chats.CONTENT_URI), ApplicationSettingsIM.Chats.CONTENT_URI, "_id");
	}
}
