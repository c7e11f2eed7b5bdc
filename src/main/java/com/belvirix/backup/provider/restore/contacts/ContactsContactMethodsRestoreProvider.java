/*
 * Restores legacy contact methods (email, postal, IM and similar rows) and reattaches each one to
 * the person restored for it. The base class gets the column whitelist and the ContactMethods URI
 * with its _id column. onContentValues defers to the base first. It then keeps only rows whose
 * person id the uri map holds under People, and rewrites that id to the new one. Rows whose person
 * is not in the map are skipped.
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

public class ContactsContactMethodsRestoreProvider extends
		ContentRestoreProviderBase {

	private static final String[] CONTACTS_CONTACT_METHODS_RESTORE_PROPERTIES = {
			Contacts.ContactMethods._ID, 
			Contacts.ContactMethods.PERSON_ID,
			Contacts.ContactMethods.DATA,
			Contacts.ContactMethods.ISPRIMARY, 
			Contacts.ContactMethods.KIND,
			Contacts.ContactMethods.AUX_DATA,
			Contacts.ContactMethods.TYPE,
			Contacts.ContactMethods.LABEL,
	};
	
	public static final EntryType ENTRY_ID = EntryType.ContactsContactMethod;
	private final Logger logger;
	
	@Inject
	public ContactsContactMethodsRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap, Logger logger) {
		super(Category.Contacts, 
				ENTRY_ID,
				contactResolver,
				uriMap,
				new IncludePropertyFilter(CONTACTS_CONTACT_METHODS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Contacts.ContactMethods.CONTENT_URI),
				Contacts.ContactMethods.CONTENT_URI,
				Contacts.ContactMethods._ID);
		
		this.logger = logger;
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// The base check runs first; a Skip from it ends processing before any remapping.
		ContentValuesResult baseResult = super.onContentValues(contentValues);
		
		if (baseResult == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;
		
		if (getUriMap().uriExists(
				Contacts.People.CONTENT_URI,
				contentValues.getAsString(Contacts.ContactMethods.PERSON_ID))) {
			// e.g. a backed-up PERSON_ID of "12" that the map records as "45" is stored as 45
			// before the insert.
			String newId = getUriMap().getNewId(Contacts.People.CONTENT_URI, contentValues.getAsString(Contacts.ContactMethods.PERSON_ID));
			
			logger.fine("Updated Phones.PERSON_ID from " + contentValues.getAsString(Contacts.ContactMethods.PERSON_ID) + " to " + newId);

			contentValues.put(Contacts.ContactMethods.PERSON_ID, newId);
			
			// AUX_DATA is kept only for IM rows; every other kind is inserted without it.
			if (contentValues.getAsInteger(Contacts.ContactMethods.KIND) != Contacts.KIND_IM) {
				logger.fine("Removing AUX_DATA");
				contentValues.remove(Contacts.ContactMethods.AUX_DATA);
			}

			return ContentValuesResult.Process;
		}

		// No mapped person, so the row would point at a contact that does not exist here.
		return ContentValuesResult.Skip;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {

	}

}
