/*
 * Restores message summary rows into Mail.MessagesSummary and rewrites two foreign keys in each
 * row on the way. After the base class's own onContentValues check passes, _account is replaced
 * with the new account id and _mailboxId with the new mailbox id. Both come from the shared uri
 * map, each under its own table URI. There is no device probe for extended columns here, so no
 * columns are stripped per row.
 */
package com.belvirix.backup.provider.restore.mail;

import android.content.ContentValues;
import android.provider.BaseColumns;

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

public class MailMessagesSummaryRestoreProvider extends
		ContentRestoreProviderBase {
	private static Logger logger = Logger
			.getLogger(MailMessagesSummaryRestoreProvider.class.getName());

	/**
	 * A smaller column set than the full messages list, with no body, header or calendar columns.
	 */
	private static final String[] MAIL_MESSAGES_SUMMARY_RESTORE_PROPERTIES = new String[] {
			"_id", "_to", "_toString", "_cc", "_ccString", "_uid", "_from",
			"_fromEmail", "_subject", "_mailboxId", "_internaldate", "_flags",
			"_read", "_downloadtotalsize", "_messagesize", "_account",
			"_incAttachment", "_threadindex", "_threadtopic", "_messageid",
			"_references", "_group", "_groupPseudo", "_mailAct", "_subjtype",
			"_importance", "_messageClass", "_messageClassInt" };

	public static final EntryType ENTRY_ID = EntryType.MailMessagesSummary;

	@Inject
	public MailMessagesSummaryRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap, Logger logger) {
		super(Category.Mail, ENTRY_ID, contentResolver, contentUriMap,
				new IncludePropertyFilter(
						MAIL_MESSAGES_SUMMARY_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Mail.MessagesSummary.CONTENT_URI),
				Mail.MessagesSummary.CONTENT_URI, BaseColumns._ID);
	}

	/**
	 * Changes the row in place and returns Process. Both lookups need the uri map to already hold
	 * pairs for the account and mailbox tables.
	 */
	@Override
	public com.belvirix.backup.content.ContentValuesResult onContentValues(
			ContentValues contentValues) {

		if (super.onContentValues(contentValues) == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;

		// Example: a summary row with _account 2 and _mailboxId 5 becomes 9 and 14 if the map
		// paired 2 with 9 for accounts and 5 with 14 for mailboxes. The two keys are looked up
		// under different URIs, so equal old numbers in both tables do not collide.
		String mailAccountId = getUriMap().getNewId(
				Mail.Accounts.CONTENT_URI,
				contentValues.getAsString("_account"));

		// Logged before the put below, so the trace shows the backed-up value next to the new one.
		logger.finest("Updating messages/summary account id from "
				+ contentValues.getAsString("_account") + " to " + mailAccountId);
		contentValues.put("_account", mailAccountId);

		String mailBoxId = getUriMap().getNewId(
				Mail.MailBoxs.CONTENT_URI,
				contentValues.getAsString("_mailboxId"));

		logger.finest("Updating messages/summary mailboxid id from "
				+ contentValues.getAsString("_mailboxId") + " to " + mailBoxId);
		contentValues.put("_mailboxId", mailBoxId);

		return ContentValuesResult.Process;
	}

	/**
	 * Checked with one _from value against Mail.MessagesSummary; the index and header arguments
	 * are not read.
	 */
	@Override
	public boolean isSupported(Index fileIndex,
			ImageEntryHeader mailMessagesSummaryEntryHeader) {
		return new ContentInsertSupported(this.getContentResolver(),
				Mail.MessagesSummary.CONTENT_URI).withValue("_from", "dummy")
				.isSupported();
	}
}
