/*
 * Restores message part rows into Mail.Parts and combines the two steps used by the other mail
 * providers. After the base class's check, a lazily run probe decides whether the parts table
 * accepts the extended HTC columns. The cached answer then governs whether four such columns are
 * stripped from every later row. Each row's _account and _message are finally rewritten through
 * the uri map, which ties parts to message ids recorded under Mail.Messages.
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

public class MailPartsRestoreProvider extends ContentRestoreProviderBase {
	private static Logger logger = Logger
			.getLogger(MailPartsRestoreProvider.class.getName());

	private static final String[] MAIL_PARTS_RESTORE_PROPERTIES = new String[] {
			"_id", "_mimetype", "_nativeType", "_filereference", "_contentid",
			"_filename", "_filepath", "_text", "_meetingMailBody", "_uuid",
			"_cid", "_filesize", "_contenttype", "_encode", "_index",
			"_inline", "_charset", "_message", "_account", "_flags" };

	public static final EntryType ENTRY_ID = EntryType.MailParts;

	/**
	 * Null until the first processed row triggers the probe. This cache is separate from the one
	 * in the messages provider because each table is probed on its own.
	 */
	Boolean deviceSupportsHtcMailFields = null;

	@Inject
	public MailPartsRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap, Logger logger) {
		super(Category.Mail, ENTRY_ID, contentResolver, contentUriMap,
				new IncludePropertyFilter(MAIL_PARTS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Mail.Parts.CONTENT_URI),
				Mail.Parts.CONTENT_URI, BaseColumns._ID);
	}

	@Override
	public com.belvirix.backup.content.ContentValuesResult onContentValues(
			ContentValues contentValues) {

		if (super.onContentValues(contentValues) == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;

		// Repeats the isSupported values and adds _nativeType, one of the four columns removed
		// below, so the probe differs from the base test only by that column.
		if (deviceSupportsHtcMailFields == null) {
			deviceSupportsHtcMailFields = (new ContentInsertSupported(
					getContentResolver(), Mail.Parts.CONTENT_URI)).withValue(
					"_id", "100").withValue("_mimetype", "dummy").withValue(
					"_message", "1").withValue("_account", "100").withValue(
					"_nativeType", "dummy").isSupported(true);

			logger.fine("HTC Mail Parts fields supported: "
					+ deviceSupportsHtcMailFields);
		}

		// Drops the four extended columns only when the probe failed; guarded removals leave rows
		// without them unchanged.
		if (deviceSupportsHtcMailFields == false) {
			if (contentValues.containsKey("_nativeType"))
				contentValues.remove("_nativeType");
			if (contentValues.containsKey("_filereference"))
				contentValues.remove("_filereference");
			if (contentValues.containsKey("_contentid"))
				contentValues.remove("_contentid");
			if (contentValues.containsKey("_meetingMailBody"))
				contentValues.remove("_meetingMailBody");
		}

		// Example: _account 4 becomes 11 when the map paired those ids under the accounts URI. The
		// old value is logged before it is overwritten.
		String mailAccountId = getUriMap().getNewId(
				Mail.Accounts.CONTENT_URI,
				contentValues.getAsString("_account"));

		logger.finest("Updating part account id from "
				+ contentValues.getAsString("_account") + " to " + mailAccountId);
		contentValues.put("_account", mailAccountId);

		// Message rows must already be in the uri map for Mail.Messages. The part is rewritten to
		// the new message id.
		String mailMessageId = getUriMap().getNewId(
				Mail.Messages.CONTENT_URI,
				contentValues.getAsString("_message"));

		logger.finest("Updating part message id from "
				+ contentValues.getAsString("_message") + " to " + mailMessageId);
		// Written after the log line so the trace shows both the old and the new message id.
		contentValues.put("_message", mailMessageId);

		return ContentValuesResult.Process;
	}

	/**
	 * Base test with _id, _mimetype, _message and _account, without _nativeType; the index and
	 * header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index fileIndex,
			ImageEntryHeader mailPartsEntryHeader) {
		return new ContentInsertSupported(this.getContentResolver(),
				Mail.Parts.CONTENT_URI).withValue("_id", "100").withValue(
				"_mimetype", "dummy").withValue("_message", "1").withValue(
				"_account", "100").isSupported();
	}
}
