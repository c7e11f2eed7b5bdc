/*
 * Restores the meeting messages table. The base class keeps the long column list below, which
 * covers the sender and recipient fields, both bodies, the event times, reminder and recurrence
 * settings. Each kept row's _account is then rewritten to the id the URI map records for it under
 * Mail.Accounts.CONTENT_URI. A row the base skips is returned as Skip without a lookup.
 * isSupported decides availability by probing the table with a single _from value.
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

public class MailMeetingMsgRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * A static, class-wide logger for the finest-level account remap trace; it is separate from
	 * the Logger the constructor is given.
	 */
	private static Logger logger = Logger.getLogger(MailMeetingMsgRestoreProvider.class.getName());

	//Mail Meeting Messages
	private static final String[] MAIL_MEETINGMSG_RESTORE_PROPERTIES = new String[]
	{
		"_id",                          "_uid",                     "_from",                    "_fromEmail",
        "_subject",                     "_to",                      "_cc",                      "_bcc",
        "_threadindex",                 "_threadtopic",             "_headers",                 "_date",
        "_internaldate",                "_preview",                 "_flags",                   "_read",
        "_del",                         "_readsize",                "_readtotalsize",           "_downloadtotalsize",
        "_messagesize",                 "_incAttachment",           "_account",                 "_mailbox",
        "_mailboxId",                   "_mailAct",                 "_toString",                "_ccString",
        "_bccString",                   "_displayMode",             "_text",                    "_htmlText",
        "_messageid",                   "_references",              "_group",                   "_groupPseudo",
        "_charset",                     "_subjtype",                "_sync",                    "_done",
        "_local",                       "_tag",                     "_importance",              "_notaddTrack",
       	"_messageClass",                "_messageClassInt",         "_smartCommand",            "_refMsgId",
        "_allDayEvent",                 "_startTime",               "_dtstamp",                 "_endTime",
        "_instanceType",                "_location",                "_organizer",               "_recurrenceId",
        "_reminder",                    "_repsonseRequested",       "_sensitivity",             "_IntdBusyStatus",
        "_timezone",                    "_globalObjId",             "_category",                "_recurrence_type",
        "_recurrence_occurrences",      "_recurrence_interval",     "_recurrence_dayofweek",    "_recurrence_dayofmonth",
        "_recurrence_weekofmonth",      "_recurrence_mothofyear",   "_recurrence_until",        "_synckey"
	};
	
	/**
	 * Image entry type that this provider restores; it is passed to the base class.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailMeetingMsg;

	/**
	 * Created by Guice. The include filter is built from the column list, the identity URI builder
	 * and target both use Mail.MeetingMsg.CONTENT_URI, and _id is the key column. A new column has
	 * to be added to the list to be part of that filter.
	 */
	@Inject
	public MailMeetingMsgRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_MEETINGMSG_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.MeetingMsg.CONTENT_URI), Mail.MeetingMsg.CONTENT_URI, "_id");
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		// The base handles the row first; only rows it keeps reach the account lookup.
		ContentValuesResult result = super.onContentValues(values);
		// Returning Skip here keeps a rejected row away from the map lookup and the put.
		if(result == ContentValuesResult.Skip) return ContentValuesResult.Skip;
		
		// Example: a meeting message backed up with _account "1", where the accounts restore
		// recorded 1 as now 6, is written with _account "6". The lookup relies on the account
		// mappings already being in place.
		String newAccountId = getUriMap().getNewId(Mail.Accounts.CONTENT_URI, values.getAsString("_account"));
		logger.finest("Updating meetingmsg account id from " + values.getAsString("_account") + " to " + newAccountId);
		// The log line above still read the backed-up value; from here on, the row carries the new
		// id.
		values.put("_account", newAccountId);
		
		// Any non-Skip result from the base, whatever it was, is returned as Process.
		return ContentValuesResult.Process;
	}

	/**
	 * Uses only a _from value as the probe; the index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.MeetingMsg.CONTENT_URI)
				.withValue("_from", "dummy")
				.isSupported();
	}
}
