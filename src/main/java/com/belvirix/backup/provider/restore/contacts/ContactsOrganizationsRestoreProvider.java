/*
 * Restores backed-up contact organization rows (title, company, type, label, primary flag) into
 * the Contacts organizations table. The base class is set up with the column filter and the target
 * URI. onContentValues then swaps each row's old person id for the id that the shared URI map
 * holds under Contacts.People.CONTENT_URI. Rows whose person has no entry in that map are skipped,
 * so the map must already hold the person before its organizations are restored.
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

public class ContactsOrganizationsRestoreProvider extends ContentRestoreProviderBase {
	private final Logger logger;
	/**
	 * Columns kept from each backed-up row; _ID is also the id column handed to the base class.
	 */
	private static final String[] CONTACTS_ORGANIZATION_RESTORE_PROPERTIES = {
		Contacts.Organizations._ID,
		Contacts.OrganizationColumns.PERSON_ID,
		Contacts.OrganizationColumns.TITLE,
		Contacts.OrganizationColumns.COMPANY,
		Contacts.OrganizationColumns.ISPRIMARY,
		Contacts.OrganizationColumns.TYPE,
		Contacts.OrganizationColumns.LABEL
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsOrganization;

	@Inject
	public ContactsOrganizationsRestoreProvider(
			IContentResolver contactResolver,
			IContentUriMap uriMap,
			Logger logger) {
		super(Category.Contacts,
			ENTRY_ID,
			contactResolver,
			uriMap,
			new IncludePropertyFilter(CONTACTS_ORGANIZATION_RESTORE_PROPERTIES),
			new IdentityUriBuilder(Contacts.Organizations.CONTENT_URI),
			Contacts.Organizations.CONTENT_URI,
			Contacts.Organizations._ID);

		this.logger = logger;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// The base check runs first; a row it skips is never remapped.
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		// Only rows whose old person id has an entry in the people map are kept; if old person 12
		// has no entry, the row falls through to Skip below.
		if (getUriMap().uriExists(
				Contacts.People.CONTENT_URI,
				contentValues.getAsString(
						Contacts.Organizations.PERSON_ID))) {

			String newId = getUriMap().getNewId(
								Contacts.People.CONTENT_URI,
								contentValues
								.getAsString(Contacts.Organizations.PERSON_ID));

			logger.fine(
				"Updated Phones.PERSON_ID from "
				+ contentValues.getAsString(Contacts.Organizations.PERSON_ID)
				+ " to " + newId);


			// Overwrite the foreign key in place so the row links to the new person, e.g.
			// PERSON_ID 12 becomes 57 when the map sends 12 to 57.
			contentValues.put(Contacts.Organizations.PERSON_ID,newId);
			return ContentValuesResult.Process;
		}

		return ContentValuesResult.Skip;
	}
}
