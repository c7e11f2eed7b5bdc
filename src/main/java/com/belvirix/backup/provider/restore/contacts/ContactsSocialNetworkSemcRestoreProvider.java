/*
 * Restores rows of the ContactsExtra.SocialNetworkSemc table, whose cid column is treated as a
 * people id. onContentValues runs the base check first. It then rewrites cid from the backup's
 * people id to the id that the shared URI map holds under Contacts.People.CONTENT_URI. Rows whose
 * cid is not in the map are skipped.
 */
package com.belvirix.backup.provider.restore.contacts;

import android.content.ContentValues;
import android.provider.Contacts;

import com.google.inject.Inject;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.android.content.ContactsExtra;
import com.belvirix.android.content.IContentResolver;

import java.util.logging.Logger;

public class ContactsSocialNetworkSemcRestoreProvider extends ContentRestoreProviderBase {
	private final Logger logger;

	/**
	 * Four columns are kept; only cid is changed here, while sid and sns are inserted as backed
	 * up.
	 */
	private static final String[] CONTACTS_SOCIAL_NETWORK_SEMC_RESTORE_PROPERTIES = {
		"_id",
		"sid",
		"sns",
		"cid"
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsSocialNetworkSemc;

	@Inject
	public ContactsSocialNetworkSemcRestoreProvider(
			IContentResolver contactResolver,
			IContentUriMap uriMap,
			Logger logger) {
		super(Category.Contacts,
			ENTRY_ID,
			contactResolver,
			uriMap,
			new IncludePropertyFilter(CONTACTS_SOCIAL_NETWORK_SEMC_RESTORE_PROPERTIES),
			new IdentityUriBuilder(ContactsExtra.SocialNetworkSemc.CONTENT_URI),
			ContactsExtra.SocialNetworkSemc.CONTENT_URI,
			"_id");

		this.logger = logger;
	}

	@Override public void preRestore(ProviderContext providerContext) {}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		// An unmapped cid ends in Skip below, so no row is inserted pointing at a person id from
		// the backup.
		if (getUriMap().uriExists(Contacts.People.CONTENT_URI, contentValues
				.getAsString("cid"))) {

			String newId = getUriMap().getNewId(Contacts.People.CONTENT_URI, contentValues
					.getAsString("cid"));

			logger.fine("Updated SocialNetworkSemc.PERSON_ID from "
					+ contentValues.getAsString("cid")
					+ " to " + newId);

			// Example: cid 12 becomes 57 when the map sends 12 to 57.
			contentValues.put("cid",newId);
			return ContentValuesResult.Process;
		}

		return ContentValuesResult.Skip;
	}
}
