/*
 * Restores contacts data rows into ContactsContract.Data in batches, keeping only the listed
 * columns. Each row is linked to its restored parent through the URI map. raw_contact_id, and for
 * group memberships the group row id in data1, are rewritten from backup ids to the ids assigned
 * on this device. Rows whose raw contact has no mapping are skipped, so data survives only for raw
 * contacts restored earlier into the same map.
 */
package com.belvirix.backup.provider.restore.contactscontract;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.BatchedContentRestoreProviderBase;

import java.util.logging.Logger;

public class ContactsContactDataRestoreProvider extends BatchedContentRestoreProviderBase {
	private static final Logger logger = Logger.getLogger(ContactsContactDataRestoreProvider.class.getSimpleName());

	private static final String[] CONTACTS_CONTRACT_DATA_RESTORE_PROPERTIES = new String[] { 
			"_id", "mimetype", "raw_contact_id",
			"is_primary", "is_super_primary",
			"data1", "data2", "data3", "data4", "data5",
			"data6", "data7", "data8", "data9", "data10",
			"data11", "data12", "data13", "data14", "data15",
			"data_sync1", "data_sync2", "data_sync3", "data_sync4"
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsContractData;

	@Inject
	public ContactsContactDataRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
		// Rows go to the com.android.contacts authority through an identity URI builder on
		// ContactsContract.Data, with _id as the id column.
		super(
			Category.Contacts, ENTRY_ID,
			contactResolver,
			uriMap,
			new IncludePropertyFilter(CONTACTS_CONTRACT_DATA_RESTORE_PROPERTIES),
			new IdentityUriBuilder(ContactsContract.Data.CONTENT_URI),
			ContactsContract.Data.CONTENT_URI,
			"_id",
			"com.android.contacts",
			30
		);
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// Clears the batching base class state before a new restore run.
		reset();
	}	

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {

		// Base filtering runs first, so a row it rejects is never remapped.
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip; 
		}

		// only restore the data rows if the raw-contact was actually restored..
		String oldId = contentValues.getAsString("raw_contact_id");
		// Example: backup raw_contact_id 12 mapped to 57 on this device leaves the row with
		// raw_contact_id 57; with no mapping for 12 the row is skipped in the else branch.
		if (getUriMap().uriExists(ContactsContract.RawContacts.CONTENT_URI, oldId)) {
			String newId = getUriMap().getNewId(ContactsContract.RawContacts.CONTENT_URI, oldId);
			logger.fine("Updated RawContacts.RAW_CONTACT_ID from " + oldId + " to " + newId);
			contentValues.put("raw_contact_id", newId);

			// GROUP_ROW_ID maps to existing 'new' group row id
			String mimeType = contentValues.getAsString("mimetype");
			if (mimeType.equals("vnd.android.cursor.item/group_membership")) {
				oldId = contentValues.getAsString("data1");
				// A membership whose group has no mapping keeps its backup group id in data1.
				if (getUriMap().uriExists(ContactsContract.Groups.CONTENT_URI, oldId)) {
					newId = getUriMap().getNewId(ContactsContract.Groups.CONTENT_URI, oldId);
					logger.fine("Updated Data.GROUP_ROW_ID from " + oldId + " to " + newId);
					contentValues.put("data1", newId);					  
				}
			}


			// drop data columns that hold null values
			for(int i=1; i<16; i++){
				String datakey = "data" + i;
				if(contentValues.containsKey(datakey) && contentValues.getAsString(datakey) == null){
					contentValues.remove(datakey);
				}
			}

			return ContentValuesResult.Process;
		} else {
			logger.finest("Skipping, parent raw_contact was not restored");
			return ContentValuesResult.Skip;
		}
	}
}
