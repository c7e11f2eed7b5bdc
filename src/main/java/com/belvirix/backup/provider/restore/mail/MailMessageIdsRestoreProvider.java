/*
 * Restores backed-up mail message-id rows into the Mail.MessageIds content URI by setting up the
 * shared content restore base and adding a device capability check. The constructor passes the
 * base a category, entry type, resolver, id map, a column list for an IncludePropertyFilter, an
 * identity URI builder, the target URI and the _id key column. No row hook is overridden, so,
 * unlike the messages provider, this class does not remap any ids of its own.
 */
package com.belvirix.backup.provider.restore.mail;

import android.provider.BaseColumns;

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

public class MailMessageIdsRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * Column names handed to the IncludePropertyFilter. The spellings differ in places from the
	 * messages list, for example _dtstamp here versus _dtStamp there, so each list has to be
	 * edited on its own.
	 */
	private static final String[] MAIL_MESSAGE_IDS_RESTORE_PROPERTIES = new String[] {
			"_id", "_uid", "_from", "_fromEmail", "_subject", "_to", "_cc",
			"_bcc", "_threadindex", "_threadtopic", "_headers", "_date",
			"_internaldate", "_preview", "_flags", "_read", "_del",
			"_readsize", "_readtotalsize", "_downloadtotalsize",
			"_messagesize", "_incAttachment", "_account", "_mailbox",
			"_mailboxId", "_mailAct", "_toString", "_ccString", "_bccString",
			"_displayMode", "_text", "_htmlText", "_messageid", "_references",
			"_group", "_groupPseudo", "_charset", "_subjtype", "_sync",
			"_done", "_local", "_tag", "_importance", "_notaddTrack",
			"_messageClass", "_messageClassInt", "_smartCommand", "_refMsgId",
			"_allDayEvent", "_startTime", "_dtstamp", "_endTime",
			"_instanceType", "_location", "_organizer", "_recurrenceId",
			"_reminder", "_responseRequested", "_sensitivity",
			"_IntdBustStatus", "_timezone", "_globalObjId", "_category",
			"_recurrence_type", "_recurrence_occurrences",
			"_recurrence_interval", "_recurrence_dayofweek",
			"_recurrence_dayofmonth", "_recurrence_weekofmonth",
			"_recurrence_monthofyear", "_recurrence_until", "_synckey" };

	/**
	 * Entry type passed to the base constructor; it is public so other code can refer to this
	 * provider's kind of entry.
	 */
	public static final EntryType ENTRY_ID = EntryType.MailMessageIds;

	@Inject
	public MailMessageIdsRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap, Logger logger) {
		super(Category.Mail, ENTRY_ID, contentResolver, contentUriMap,
				new IncludePropertyFilter(
						MAIL_MESSAGE_IDS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Mail.MessageIds.CONTENT_URI),
				Mail.MessageIds.CONTENT_URI, BaseColumns._ID);
	}

	/**
	 * Asks a ContentInsertSupported built for Mail.MessageIds, given one _from value, for its
	 * answer. The index and header arguments are not read, so the result depends only on the
	 * device's provider.
	 */
	@Override
	public boolean isSupported(Index fileIndex,
			ImageEntryHeader messageIdsEntryHeader) {
		return new ContentInsertSupported(this.getContentResolver(),
				Mail.MessageIds.CONTENT_URI).withValue("_from", "dummy")
				.isSupported();
	}
}
