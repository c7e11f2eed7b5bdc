/*
 * Restores rows of the ContactsExtra.SocialNetworkMap table, each tied to a person through its
 * people column. After the base check, onContentValues replaces that column's old people id with
 * the new one from the shared URI map under Contacts.People.CONTENT_URI. Rows whose person is not
 * mapped are skipped.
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

public class ContactsSocialNetworkMapRestoreProvider extends ContentRestoreProviderBase {
	private final Logger logger;

	/**
	 * Columns kept from each row; people is the only one this class changes, so the others, such
	 * as social_id and user_id, are inserted as backed up.
	 */
	private static final String[] CONTACTS_SOCIAL_NETWORK_MAP_RESTORE_PROPERTIES = {
		"_id",
		"people",
		"social_id",
		"user_id",
		"user_row_id",
		"active_row_id",
		"full_name",
		"autosync",
		"status",
		"profile_birthday_update_time"
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsSocialNetworkMap;

	@Inject
	public ContactsSocialNetworkMapRestoreProvider(
			IContentResolver contactResolver,
			IContentUriMap uriMap,
			Logger logger) {
		super(Category.Contacts,
				ENTRY_ID,
				contactResolver,
				uriMap,
				new IncludePropertyFilter(CONTACTS_SOCIAL_NETWORK_MAP_RESTORE_PROPERTIES),
				new IdentityUriBuilder(ContactsExtra.SocialNetworkMap.CONTENT_URI),
				ContactsExtra.SocialNetworkMap.CONTENT_URI,
				"_id");

		this.logger = logger;
	}

	@Override public void preRestore(ProviderContext providerContext) {}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		// No entry for the old id sends the row to Skip below, instead of inserting it with a
		// person id taken from the backup.
		if (getUriMap().uriExists(Contacts.People.CONTENT_URI, contentValues
			.getAsString("people"))) {

			String newId = getUriMap().getNewId(Contacts.People.CONTENT_URI, contentValues
					.getAsString("people"));

			logger.fine("Updated SocialNetworkMap.PERSON_ID from "
					+ contentValues.getAsString("people")
					+ " to " + newId);

			// Example: people 12 becomes 57 when the map sends 12 to 57.
			contentValues.put("people",newId);
			return ContentValuesResult.Process;
		}

		return ContentValuesResult.Skip;
	}
}
