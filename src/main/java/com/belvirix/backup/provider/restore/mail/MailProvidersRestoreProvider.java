/*
 * Restores mail provider rows into Mail.Providers by configuring the content restore base with a
 * column list, an identity URI builder, the target URI and the _id key. No row hook is overridden,
 * so rows reach the base without local rewriting.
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

public class MailProvidersRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * Overlaps the provider settings list and adds _description, _resid and _checkdomain.
	 */
	private static final String[] MAIL_PROVIDERS_RESTORE_PROPERTIES = new String[] {
			"_id", "_provider", "_domain", "_inprotocol", "_description",
			"_resid", "_checkdomain", "_inserver", "_inport", "_outserver",
			"_outport", "_useSSLin", "_useSSLout" };

	public static final EntryType ENTRY_ID = EntryType.MailProviders;

	@Inject
	public MailProvidersRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap, Logger logger) {
		super(Category.Mail, ENTRY_ID, contentResolver, contentUriMap,
				new IncludePropertyFilter(MAIL_PROVIDERS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Mail.Providers.CONTENT_URI),
				Mail.Providers.CONTENT_URI, BaseColumns._ID);
	}

	/**
	 * Probes with only an _id of 1 rather than a data column, unlike the settings provider. The
	 * index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index fileIndex,
			ImageEntryHeader mailProvidersEntryHeader) {
		return new ContentInsertSupported(this.getContentResolver(),
				Mail.Providers.CONTENT_URI).withValue("_id", "1").isSupported();
	}
}
