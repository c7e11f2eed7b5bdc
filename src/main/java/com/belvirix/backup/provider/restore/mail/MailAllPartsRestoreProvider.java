/*
 * Restores the all-parts table through the base class, using an include filter, an identity URI
 * builder and _id as the key. It does not override onContentValues, so the _account and _message
 * columns in its list get no remapping in this class, unlike _account in the messages provider.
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

public class MailAllPartsRestoreProvider extends ContentRestoreProviderBase {
	//Mail All Parts
	private static final String[] MAIL_ALL_PARTS_RESTORE_PROPERTIES = new String[]
	{
		"_id",				"_mimetype",		"_filename",		"_filepath",
		"_text",			"_uuid",			"_cid",	            "_filesize",
        "_contenttype",     "_inline",          "_encode",          "_index",
        "_charset",         "_message",         "_account",         "_flags",
        "_exchange"
	};

	/**
	 * Image entry type that this provider restores; it is passed to the base class.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailAllParts;

	/**
	 * Created by Guice. Every URI argument is Mail.AllParts.CONTENT_URI, and the key column is
	 * _id.
	 */
	@Inject
	public MailAllPartsRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_ALL_PARTS_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.AllParts.CONTENT_URI), Mail.AllParts.CONTENT_URI, "_id");
	}
	
	/**
	 * Uses only a _text value as the probe; the index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.AllParts.CONTENT_URI)
				.withValue("_text", "dummy")
				.isSupported();
	}
}
