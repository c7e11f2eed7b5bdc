/*
 * Restores the all-summary table. The base class keeps the listed columns, and then each kept
 * row's _account is replaced with the id the URI map holds for that account under
 * Mail.Accounts.CONTENT_URI. A row the base rejects is returned as Skip before any lookup.
 * isSupported probes the table with a single _from value.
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

public class MailAllSummaryRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * A static, class-wide logger for the finest-level trace of each account remap.
	 */
	private static Logger logger = Logger.getLogger(MailAllSummaryRestoreProvider.class.getName());

	private static final String[] MAIL_ALL_SUMMARY_RESTORE_PROPERTIES = new String[]
	{
		"_id",					"_to",				"_toString",			"_uid",
		"_from",				"_fromEmail",		"_subject",				"_preview",
		"_date",				"_internaldate",	"_flags",				"_read",
		"_readsize",			"_readtotalsize",	"_downloadtotalsize",	"_messagesize",
        "_account",             "_del",             "_incAttachment",       "_threadindex",
        "_threadtopic",         "_messageid",       "_mailAct",             "_charset",
		"_subjtype",            "_mailboxId",       "_exchange"
	};
	
	/**
	 * Image entry type that this provider restores; it is passed to the base class.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailAllSummary;

	/**
	 * Created by Guice. The filter, URI builder and target all use Mail.AllSummary.CONTENT_URI,
	 * with _id as the key.
	 */
	@Inject
	public MailAllSummaryRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_ALL_SUMMARY_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.AllSummary.CONTENT_URI), Mail.AllSummary.CONTENT_URI, "_id");
	}
	
	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		// The base runs first, so a row it skips is never remapped.
		ContentValuesResult result = super.onContentValues(values);
		if(result == ContentValuesResult.Skip) return ContentValuesResult.Skip;
		
		// Example: a summary row with _account "2", where the accounts restore mapped 2 to 5, is
		// written with _account "5".
		String newAccountId = getUriMap().getNewId(Mail.Accounts.CONTENT_URI, values.getAsString("_account"));
		logger.finest("Updating allsummary account id from " + values.getAsString("_account") + " to " + newAccountId);
		values.put("_account", newAccountId);
		
		// Any result from the base other than Skip becomes Process.
		return ContentValuesResult.Process;
	}
	
	/**
	 * Uses a single _from value as the probe; the index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.AllSummary.CONTENT_URI)
				.withValue("_from", "dummy")
				.isSupported();
	}
}
