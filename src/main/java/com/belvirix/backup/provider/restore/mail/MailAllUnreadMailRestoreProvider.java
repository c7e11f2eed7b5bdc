/*
 * Restores the all-unread-mail URI. Only its total column is kept, no key column is named, and
 * rows get no extra handling.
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

public class MailAllUnreadMailRestoreProvider extends ContentRestoreProviderBase {
	//Mail All Unread Mail
	private static final String[] MAIL_ALL_UNREAD_MAIL_RESTORE_PROPERTIES = new String[]
	{
		"total"
	};


	/**
	 * Image entry type that this provider restores; it is passed to the base class.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailAllUnreadMail;

	/**
	 * Created by Guice. The key column name is null because the only column kept is total.
	 */
	@Inject
	public MailAllUnreadMailRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_ALL_UNREAD_MAIL_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.AllUnreadMail.CONTENT_URI), Mail.AllUnreadMail.CONTENT_URI, null);
	}
	
	/**
	 * Probes with total set to "1"; the index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.AllUnreadMail.CONTENT_URI)
				.withValue("total", "1")
				.isSupported();
	}
}
