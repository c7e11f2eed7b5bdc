/*
 * Restores rows of the extra events-map table, each tying an event to a person, and rewrites the
 * "person" column to the id that person received during restore. After the base class's own check,
 * a row is processed only if the uri map holds the backed-up person id under People. Otherwise the
 * row is skipped, so events for contacts that were not mapped are dropped.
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

public class ContactsEventMapRestoreProvider extends ContentRestoreProviderBase {
	
	/**
	 * Only "person" is remapped; all other listed columns are copied unchanged.
	 */
	private static final String[] CONTACTS_EVENT_MAP_RESTORE_PROPERTIES = {
			"_id", 
			"person",
			"type",
			"event_id",
			"start_time",
			"checked",
			"source",
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsEventMap;
	private final Logger logger;
	
	@Inject
	public ContactsEventMapRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap, Logger logger) {
		super(Category.Contacts, 
				ENTRY_ID,
				contactResolver,
				uriMap,
				new IncludePropertyFilter(CONTACTS_EVENT_MAP_RESTORE_PROPERTIES),
				new IdentityUriBuilder(ContactsExtra.EventsMap.CONTENT_URI),
				ContactsExtra.EventsMap.CONTENT_URI,
				"_id");
		
		this.logger = logger; 
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		ContentValuesResult baseResult = super.onContentValues(contentValues);
		
		if (baseResult == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;
		
		if (getUriMap().uriExists(
				Contacts.People.CONTENT_URI,
				contentValues.getAsString("person"))) {
			// e.g. person "7" mapped to "30" is written back as "30".
			String newId = getUriMap().getNewId(Contacts.People.CONTENT_URI, contentValues.getAsString("person"));
			
			logger.fine("Updated Phones.PERSON_ID from " + contentValues.getAsString("person") + " to " + newId);

			contentValues.put("person", newId);
			
			return ContentValuesResult.Process;
		}

		// The person id is not in the uri map, so there is no contact to attach the event to.
		return ContentValuesResult.Skip;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {

	}

}
