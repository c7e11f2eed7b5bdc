/*
 * Restores the email history table through the base class. It keeps the _id, name, data and label
 * columns and uses _id as the key, with no per-row changes.
 */
package com.belvirix.backup.provider.restore.mail;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Mail;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class MailEmailHistoryRestoreProvider extends ContentRestoreProviderBase {
	private static final String[] MAIL_EMAIL_HISTORY_RESTORE_PROPERTIES = new String[]
	{
		"_id",					"name",			"data",         "label"
	};

	/**
	 * Image entry type that this provider restores; it is passed to the base class.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailEmailHistory;

	/**
	 * Created by Guice. The filter, URI builder and target all use Mail.Email_History.CONTENT_URI.
	 */
	@Inject
	public MailEmailHistoryRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_EMAIL_HISTORY_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.Email_History.CONTENT_URI), Mail.Email_History.CONTENT_URI, "_id");
	}
	
	/**
	 * Uses only a name value as the probe; the index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.Email_History.CONTENT_URI)
				.withValue("name", "dummy")
				.isSupported();
	}
}
