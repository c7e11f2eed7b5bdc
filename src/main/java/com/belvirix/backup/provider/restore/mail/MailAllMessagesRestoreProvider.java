/*
 * Restores the all-messages table. The base class keeps the listed columns of each row, and then
 * this class swaps the row's backed-up account id for the one recorded under
 * Mail.Accounts.CONTENT_URI in the URI map. A row the base marks Skip is returned at once and is
 * never looked up in the map. isSupported needs only a single _from value to be accepted by the
 * device's provider.
 */
package com.belvirix.backup.provider.restore.mail;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Mail;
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

/**
 * Restores Mail.AllMessages rows. Like the summary, mailbox and meeting providers, it remaps
 * _account through the accounts map.
 */
public class MailAllMessagesRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * A static, class-wide logger used for the finest-level remap trace. It is separate from the
	 * Logger the constructor is given.
	 */
	private static Logger logger = Logger.getLogger(MailAllMessagesRestoreProvider.class.getName());

	private static final String[] MAIL_ALL_MESSAGES_RESTORE_PROPERTIES = new String[]
	{
		"_id",				"_uid",				"_from",			"_fromEmail",
		"_subject",			"_to",				"_cc",				"_bcc",
		"_threadindex",		"_threadtopic",		"_headers",			"_date",
		"_internaldate",	"_preview",			"_flags",			"_read",
		"_del",				"_readsize",		"_readtotalsize",	"_incAttachment",
		"_account",			"_mailbox",			"_mailboxId",		"_mailAct",
        "_toString",        "_bccString",       "_messageid",       "_references",
        "_group",           "_charset",         "_subjtype",        "_sync",
        "_done",            "_tag",             "_exchange"
	};
	
	/**
	 * Image entry type that this provider restores; it is passed to the base class.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailAllMessages;

	/**
	 * Created by Guice. The include filter, identity URI builder and target URI all point at
	 * Mail.AllMessages, with _id as the key column.
	 */
	@Inject
	public MailAllMessagesRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_ALL_MESSAGES_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.AllMessages.CONTENT_URI), Mail.AllMessages.CONTENT_URI, "_id");
	}

	/**
	 * Runs after the base handling; a kept row's _account is rewritten to the id that account
	 * received on this device.
	 */
	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		// The base decides first whether the row is kept, so a skipped row never reaches the
		// account lookup.
		ContentValuesResult result = super.onContentValues(values);
		if(result == ContentValuesResult.Skip) return ContentValuesResult.Skip;
		
		// Example: a row backed up with _account "3", where the accounts restore recorded 3 as now
		// being 7, leaves here with _account "7".
		String newAccountId = getUriMap().getNewId(Mail.Accounts.CONTENT_URI, values.getAsString("_account"));
		// _account is read again here, before the put below, so the log shows both the old and the
		// new id.
		logger.finest("Updating allmessages account id from " + values.getAsString("_account") + " to " + newAccountId);
		values.put("_account", newAccountId);
		
		// Any result from the base other than Skip is returned as Process.
		return ContentValuesResult.Process;
	}

	/**
	 * Uses a single _from value as the probe; the index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.AllMessages.CONTENT_URI)
				.withValue("_from", "dummy")
				.isSupported();
	}
}
