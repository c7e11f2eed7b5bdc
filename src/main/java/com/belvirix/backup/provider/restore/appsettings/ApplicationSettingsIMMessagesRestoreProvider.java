/*
 * Restores IM message rows into ApplicationSettingsIM.Messages through constructor configuration
 * alone: ten filtered columns, an identity URI builder over the same URI and "_id" as the id
 * column, with no hooks overridden.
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

public class ApplicationSettingsIMMessagesRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Message columns kept by the include filter, including the err_code and err_msg pair
	 * alongside body and date.
	 */
	private static final String[] IM_MESSAGES_RESTORE_PROPERTIES = new String[] {
		"_id",
		"packet_id",
		"contact",
		"provider",
		"account",
		"body",
		"date",
		"type",
		"err_code",
		"err_msg"
	};
	
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettingsImMessages;

	@Inject
	public ApplicationSettingsIMMessagesRestoreProvider(IContentResolver contactResolver, IContentUriMap contentUriMap, Logger logger) 
	{
		super(Category.ApplicationSettings, ENTRY_ID, contactResolver, contentUriMap, new IncludePropertyFilter(IM_MESSAGES_RESTORE_PROPERTIES), new IdentityUriBuilder(ApplicationSettingsIM.Messages.CONTENT_URI), ApplicationSettingsIM.Messages.CONTENT_URI, "_id");
	}
}
