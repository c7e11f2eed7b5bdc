/*
 * Restores the mailboxes table. For each row the base keeps, the device is probed once whether it
 * accepts a wider column set. If it does not, the eight columns from _noselect to _enablesync are
 * removed, and then _account is remapped through the account mappings. The probe result lives in a
 * field, so its answer holds for every later row this instance handles.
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

public class MailMailboxsRestoreProvider extends ContentRestoreProviderBase  {
	/**
	 * A static, class-wide logger for the probe result and the finest-level account remap trace.
	 */
	private static Logger logger = Logger.getLogger(MailMailboxsRestoreProvider.class.getName());

	//Mail Mailboxs
	private static final String[] MAIL_MAILBOXS_RESTORE_PROPERTIES = new String[]
	{
		"_id",					"_undecodename",		"_decodename",		"_shortname",
		"_serverfolder",        "_defaultfolder",       "_account",         "_movegroup",
		"_showsender",          "_lastuid",             "_existsize",       "_noselect",
		"_haschild",            "_serverid",            "_parentid",        "_displayname",
		"_type",                "_synckey",             "_enablesync"
	};

	/**
	 * Image entry type that this provider restores; it is passed to the base class.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailMailboxs;

	/**
	 * Null means the probe has not run yet; after the first kept row it holds the probe's answer
	 * for the rest of the restore.
	 */
	Boolean deviceSupportsHtcMailFields = null;
	
	/**
	 * Created by Guice. Every URI argument is Mail.MailBoxs.CONTENT_URI, and the key column is
	 * _id.
	 */
	@Inject
	public MailMailboxsRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_MAILBOXS_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.MailBoxs.CONTENT_URI), Mail.MailBoxs.CONTENT_URI, "_id");
	}
	
	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		// Rows the base skips return before the probe, so the probe runs only once there is a kept
		// row.
		ContentValuesResult result = super.onContentValues(values);
		if(result == ContentValuesResult.Skip) return ContentValuesResult.Skip;
		
		// Probe once whether the device's mail provider accepts the HTC-specific fields
		if(deviceSupportsHtcMailFields == null) {
			// The probe includes _type, one of the columns that are removed when the answer is
			// false.
			deviceSupportsHtcMailFields = new ContentInsertSupported(getContentResolver(), Mail.MailBoxs.CONTENT_URI)
			.withValue("_id", "100")
			.withValue("_account", "100")
			.withValue("_type", "100")
			.isSupported(true);
			logger.fine("HTC Mail Mailboxs fields supported: " + deviceSupportsHtcMailFields);
		}

		// At this point the field is non-null, so unboxing it is sound.
		if(deviceSupportsHtcMailFields == false)
		{
		    // These eight keys are exactly the last eight entries of the column list; the other
		    // eleven always pass through.
		    if(values.containsKey("_noselect"))
		        values.remove("_noselect");
		    if(values.containsKey("_haschild"))
                values.remove("_haschild");
		    if(values.containsKey("_serverid"))
                values.remove("_serverid");
		    if(values.containsKey("_parentid"))
                values.remove("_parentid");
		    if(values.containsKey("_displayname"))
                values.remove("_displayname");
		    if(values.containsKey("_type"))
                values.remove("_type");
		    if(values.containsKey("_synckey"))
                values.remove("_synckey");
		    if(values.containsKey("_enablesync"))
                values.remove("_enablesync");
		}
		
		// Removal happens before the remap, so _account is translated in both cases. Example: a
		// mailbox with _account "4", where 4 was mapped to 9, is written with "9".
		String newAccountId = getUriMap().getNewId(Mail.Accounts.CONTENT_URI, values.getAsString("_account"));
		logger.finest("Updating mailboxs account id from " + values.getAsString("_account") + " to " + newAccountId);
		values.put("_account", newAccountId);
		
		return ContentValuesResult.Process;
	}
	
	/**
	 * Probes only _id and _account, so table support does not depend on the columns that
	 * onContentValues may remove. The index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.MailBoxs.CONTENT_URI)
				.withValue("_id", "100")
				.withValue("_account", "100")
				.isSupported();
	}

}
