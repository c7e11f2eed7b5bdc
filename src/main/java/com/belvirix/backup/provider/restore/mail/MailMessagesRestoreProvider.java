/*
 * Restores backed-up mail message rows into Mail.Messages and adapts each row to the device before
 * the base class writes it. The base class's onContentValues check runs first, and rows it skips
 * are returned untouched. On the first row that passes, a one-time probe decides whether the
 * device's messages table accepts the extended HTC column set, and the answer is cached in a field
 * for every later row. When that probe fails, rows lose the extended columns. Each row's _account
 * value is then swapped for the new account id taken from the shared uri map.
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

public class MailMessagesRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * Class-wide logger for the probe result and the per-row account remapping traces.
	 */
	private static Logger logger = Logger
			.getLogger(MailMessagesRestoreProvider.class.getName());

	/**
	 * Includes the extended columns that onContentValues strips again when the device probe fails,
	 * so a column added here may also need adding to that removal list.
	 */
	private static final String[] MAIL_MESSAGES_RESTORE_PROPERTIES = new String[] {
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
			"_allDayEvent", "_startTime", "_dtStamp", "_endTime",
			"_instanceType", "_location", "_organizer", "_recurrenceId",
			"_reminder", "_responseRequested", "_sensitivity",
			"_IntdBusyStatus", "_timezone", "_globalObjId", "_category",
			"_recurrence_type", "_recurrence_occurrences",
			"_recurrence_interval", "_recurrence_dayofweek",
			"_recurrence_dayofmonth", "_recurrence_weekofmonth",
			"_recurrence_monthofyear", "_recurrence_until", "_synckey" };

	public static final EntryType ENTRY_ID = EntryType.MailMessages;

	/**
	 * Three states: null until the first processed row runs the probe, then true or false for the
	 * rest of this instance's life. It is never reset, so one instance keeps a single answer for
	 * the whole restore.
	 */
	Boolean deviceSupportsHtcMailFields = null;

	@Inject
	public MailMessagesRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap, Logger logger) {
		super(Category.Mail, ENTRY_ID, contentResolver, contentUriMap,
				new IncludePropertyFilter(MAIL_MESSAGES_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Mail.Messages.CONTENT_URI),
				Mail.Messages.CONTENT_URI, BaseColumns._ID);
	}

	/**
	 * Returns Skip exactly when the base rejects the row; otherwise it changes contentValues in
	 * place and returns Process. The account lookup reads the uri map, so the map needs the
	 * account's old-to-new pair before messages are processed.
	 */
	@Override
	public com.belvirix.backup.content.ContentValuesResult onContentValues(
			ContentValues contentValues) {

		if (super.onContentValues(contentValues) == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;

		// The probe runs lazily here rather than in the constructor, so it only happens once a row
		// has passed the base check.
		if (deviceSupportsHtcMailFields == null) {
			// Uses the same values as isSupported plus _recurrence_monthofyear, one of the
			// extended columns removed below, so this probe differs from the base test only by
			// that column. The isSupported overload taking true is used here.
			deviceSupportsHtcMailFields = (new ContentInsertSupported(
					getContentResolver(), Mail.Messages.CONTENT_URI)).withValue(
					"_id", "100").withValue("_account", "100").withValue(
					"_recurrence_monthofyear", "1").isSupported(true);

			logger.fine("HTC Mail Message fields supported: "
					+ deviceSupportsHtcMailFields);
		}

		// When the probe failed, every extended column is dropped so the row carries only columns
		// the base test used. Each removal is guarded by containsKey, so a row that never had a
		// column passes through unchanged.
		if (deviceSupportsHtcMailFields == false) {
			if (contentValues.containsKey("_displayMode"))
				contentValues.remove("_displayMode");
			if (contentValues.containsKey("_text"))
				contentValues.remove("_text");
			if (contentValues.containsKey("_htmlText"))
				contentValues.remove("_htmlText");
			if (contentValues.containsKey("_groupPseudo"))
				contentValues.remove("_groupPseudo");
			if (contentValues.containsKey("_importance"))
				contentValues.remove("_importance");
			if (contentValues.containsKey("_notaddTrack"))
				contentValues.remove("_notaddTrack");
			if (contentValues.containsKey("_messageClass"))
				contentValues.remove("_messageClass");
			if (contentValues.containsKey("_messageClassInt"))
				contentValues.remove("_messageClassInt");
			if (contentValues.containsKey("_smartCommand"))
				contentValues.remove("_smartCommand");
			if (contentValues.containsKey("_refMsgId"))
				contentValues.remove("_refMsgId");
			if (contentValues.containsKey("_allDayEvent"))
				contentValues.remove("_allDayEvent");
			if (contentValues.containsKey("_startTime"))
				contentValues.remove("_startTime");
			// _dtStamp, with a capital S, matches the spelling in
			// MAIL_MESSAGES_RESTORE_PROPERTIES.
			if (contentValues.containsKey("_dtStamp"))
				contentValues.remove("_dtStamp");
			if (contentValues.containsKey("_endTime"))
				contentValues.remove("_endTime");
			if (contentValues.containsKey("_instanceType"))
				contentValues.remove("_instanceType");
			if (contentValues.containsKey("_location"))
				contentValues.remove("_location");
			if (contentValues.containsKey("_organizer"))
				contentValues.remove("_organizer");
			if (contentValues.containsKey("_recurrenceId"))
				contentValues.remove("_recurrenceId");
			if (contentValues.containsKey("_reminder"))
				contentValues.remove("_reminder");
			if (contentValues.containsKey("_responseRequested"))
				contentValues.remove("_responseRequested");
			if (contentValues.containsKey("_sensitivity"))
				contentValues.remove("_sensitivity");
			if (contentValues.containsKey("_IntdBusyStatus"))
				contentValues.remove("_IntdBusyStatus");
			if (contentValues.containsKey("_timezone"))
				contentValues.remove("_timezone");
			if (contentValues.containsKey("_globalObjId"))
				contentValues.remove("_globalObjId");
			if (contentValues.containsKey("_category"))
				contentValues.remove("_category");
			if (contentValues.containsKey("_recurrence_type"))
				contentValues.remove("_recurrence_type");
			if (contentValues.containsKey("_recurrence_occurrences"))
				contentValues.remove("_recurrence_occurrences");
			if (contentValues.containsKey("_recurrence_interval"))
				contentValues.remove("_recurrence_interval");
			if (contentValues.containsKey("_recurrence_dayofweek"))
				contentValues.remove("_recurrence_dayofweek");
			if (contentValues.containsKey("_recurrence_dayofmonth"))
				contentValues.remove("_recurrence_dayofmonth");
			if (contentValues.containsKey("_recurrence_weekofmonth"))
				contentValues.remove("_recurrence_weekofmonth");
			if (contentValues.containsKey("_recurrence_monthofyear"))
				contentValues.remove("_recurrence_monthofyear");
			if (contentValues.containsKey("_recurrence_until"))
				contentValues.remove("_recurrence_until");
			if (contentValues.containsKey("_synckey"))
				contentValues.remove("_synckey");

		}

		logger.finest("Finding new id for message "
				+ contentValues.getAsString("_account"));
		// Maps the backed-up account id to the id that account received on this device. For
		// example, a row stored with _account 3, whose account was restored as 7, ends up with
		// _account 7.
		String mailAccountId = getUriMap().getNewId(
				Mail.Accounts.CONTENT_URI,
				contentValues.getAsString("_account"));
		// The old value is still in contentValues here, because the put comes after this line, so
		// the trace shows both the old and the new id.
		logger.finest("Updating message account from "
				+ contentValues.getAsString("_account") + " to " + mailAccountId);

		contentValues.put("_account", mailAccountId);

		return ContentValuesResult.Process;
	}

	/**
	 * Base capability test: one probe of _id and _account against Mail.Messages, without the
	 * extended column. The index and header arguments are ignored.
	 */
	@Override
	public boolean isSupported(Index fileIndex,
			ImageEntryHeader mailMessagesEntryHeader) {
		return new ContentInsertSupported(this.getContentResolver(),
				Mail.Messages.CONTENT_URI).withValue("_id", "100").withValue(
				"_account", "100").isSupported();
	}
}
