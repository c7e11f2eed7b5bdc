/*
 * Restores mail provider settings rows into Mail.ProviderSettings purely by configuring the
 * content restore base with a column list, an identity URI builder and the _id key. The row hook
 * is not overridden, so no ids are remapped here, and the capability test is a single probe.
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

public class MailProviderSettingsRestoreProvider extends
		ContentRestoreProviderBase {
	/**
	 * Columns given to the IncludePropertyFilter: id, provider, domain, incoming and outgoing
	 * server and port, protocol and the two SSL flags.
	 */
	private static final String[] MAIL_PROVIDER_SETTINGS_RESTORE_PROPERTIES = new String[] {
			"_id", "_provider", "_domain", "_inserver", "_inport",
			"_outserver", "_outport", "_inprotocol", "_useSSLin", "_useSSLout" };

	public static final EntryType ENTRY_ID = EntryType.MailProviderSettings;

	@Inject
	public MailProviderSettingsRestoreProvider(
			IContentResolver contentResolver, IContentUriMap contentUriMap,
			Logger logger) {
		super(Category.Mail, ENTRY_ID, contentResolver, contentUriMap,
				new IncludePropertyFilter(
						MAIL_PROVIDER_SETTINGS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Mail.ProviderSettings.CONTENT_URI),
				Mail.ProviderSettings.CONTENT_URI, BaseColumns._ID);
	}

	/**
	 * Probes Mail.ProviderSettings with one _domain value. The index and header arguments are
	 * ignored, so the result depends only on the device.
	 */
	@Override
	public boolean isSupported(Index fileIndex,
			ImageEntryHeader mailProviderSettingsEntryHeader) {
		return new ContentInsertSupported(this.getContentResolver(),
				Mail.ProviderSettings.CONTENT_URI).withValue("_domain", "dummy")
				.isSupported();
	}
}
