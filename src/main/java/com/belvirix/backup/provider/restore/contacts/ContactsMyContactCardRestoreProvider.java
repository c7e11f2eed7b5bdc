/*
 * Restores the "my contact card" rows of the extra contacts table, copying _id, blob data, data2,
 * type and subtype through the shared content restore base. preRestore first clears the existing
 * card rows through ContentUriUtils.deleteIgnoreUnsupported. As a result, restored rows replace
 * the device's card rather than adding to it.
 */
package com.belvirix.backup.provider.restore.contacts;

import com.google.inject.Inject;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.android.content.ContactsExtra;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;

import java.util.logging.Logger;

public class ContactsMyContactCardRestoreProvider extends
		ContentRestoreProviderBase {

	/**
	 * The only columns copied; anything else in a backed-up row is dropped.
	 */
	private static final String[] CONTACTS_MY_CONTACT_CARD_RESTORE_PROPERTIES = {
			"_id", 
			"blobdata",
			"data2",
			"type",
			"subtype",
	};
	
	public static final EntryType ENTRY_ID = EntryType.ContactsMyContactCard;
		
	@Inject
	public ContactsMyContactCardRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap, Logger logger) {
		super(Category.Contacts, 
				ENTRY_ID, 
				contactResolver, 
				uriMap, 
				new IncludePropertyFilter(CONTACTS_MY_CONTACT_CARD_RESTORE_PROPERTIES),
				new IdentityUriBuilder(ContactsExtra.MyContactCard.CONTENT_URI),
				ContactsExtra.MyContactCard.CONTENT_URI,
				"_id");
				
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// Runs before any item is restored and passes "_id" as the id column to the delete helper.
		ContentUriUtils.deleteIgnoreUnsupported(contentResolver, ContactsExtra.MyContactCard.CONTENT_URI, "_id");
	}

}
