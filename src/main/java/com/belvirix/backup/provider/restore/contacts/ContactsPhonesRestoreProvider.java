/*
 * Restores backed-up contact phone numbers into the Contacts phones table. The base class applies
 * the column filter and the target URI. onContentValues then swaps each row's old person id for
 * the id found in the shared URI map under Contacts.People.CONTENT_URI. A row is skipped when the
 * base skips it or when its person has no entry in that map.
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
import com.belvirix.android.content.IContentResolver;

import java.util.logging.Logger;

public class ContactsPhonesRestoreProvider extends ContentRestoreProviderBase {
	private final Logger logger;
	/**
	 * Columns kept from each backed-up row, including NUMBER_KEY; _ID is also the id column given
	 * to the base class.
	 */
	private static final String[] CONTACTS_PHONE_RESTORE_PROPERTIES = {
		Contacts.Phones._ID,
		Contacts.Phones.PERSON_ID,
		Contacts.Phones.NUMBER,
		Contacts.Phones.TYPE,
		Contacts.Phones.ISPRIMARY,
		Contacts.Phones.LABEL,
		Contacts.Phones.NUMBER_KEY
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsPhone;

	@Inject
	public ContactsPhonesRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap, Logger logger) {
		super(Category.Contacts,
			ENTRY_ID,
			contactResolver,
			uriMap,
			new IncludePropertyFilter(CONTACTS_PHONE_RESTORE_PROPERTIES),
			new IdentityUriBuilder(Contacts.Phones.CONTENT_URI),
			Contacts.Phones.CONTENT_URI,
			Contacts.Phones._ID);

		this.logger = logger;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		// Unmapped person ids end in Skip below; for example, a phone pointing at old person 12 is
		// dropped if the map has no entry for 12.
		if (getUriMap().uriExists(Contacts.People.CONTENT_URI, contentValues.getAsString(Contacts.Phones.PERSON_ID))) {
			String newId = getUriMap().getNewId(Contacts.People.CONTENT_URI, contentValues.getAsString(Contacts.Phones.PERSON_ID));
			logger.fine("Updated Phones.PERSON_ID from " + contentValues.getAsString(Contacts.Phones.PERSON_ID) + " to " + newId);
			// Rewrite the key in place: with 12 mapped to 57, PERSON_ID 12 becomes 57.
			contentValues.put(Contacts.Phones.PERSON_ID, newId);
			return ContentValuesResult.Process;
		}

		return ContentValuesResult.Skip;
	}
}
