/*
 * Restores legacy group memberships that link restored people to groups. A membership is restored
 * only if it has no group sync id and its person is in the uri map. The person id is rewritten to
 * its new value. The group id is resolved through the uri map for groups, or otherwise by finding
 * an existing group with the backed-up group name. The helper "name" property is removed before
 * the row is processed.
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

public class ContactsGroupMembershipRestoreProvider extends
		ContentRestoreProviderBase {

	private static final String[] CONTACTS_GROUP_MEMBERSHIP_RESTORE_PROPERTIES = {
			Contacts.GroupMembership._ID, 
			Contacts.GroupMembership.PERSON_ID, 
			Contacts.GroupMembership.GROUP_ID,
			"name",
			Contacts.GroupMembership.GROUP_SYNC_ID,
	};
	
	public static final EntryType ENTRY_ID = EntryType.ContactsGroupMembership;
	
	@Inject
	public ContactsGroupMembershipRestoreProvider(IContentResolver contentResolver,
			IContentUriMap uriMap) {
		super(Category.Contacts, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(CONTACTS_GROUP_MEMBERSHIP_RESTORE_PROPERTIES), new IdentityUriBuilder(Contacts.GroupMembership.CONTENT_URI), Contacts.GroupMembership.CONTENT_URI, Contacts.GroupMembership._ID);
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {

		ContentValuesResult baseResult = super.onContentValues(contentValues);
		
		if (baseResult == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;
		
		String groupSyncId = contentValues.getAsString(Contacts.GroupMembership.GROUP_SYNC_ID);
		// Rows with a group sync id are skipped, as are rows whose person is not in the map.
		if (groupSyncId == null && getUriMap().uriExists(Contacts.People.CONTENT_URI,
				contentValues.getAsString(Contacts.GroupMembership.PERSON_ID))) {
			String newId = getUriMap().getNewId(Contacts.People.CONTENT_URI, contentValues.getAsString(Contacts.GroupMembership.PERSON_ID));
			
			contentValues.put(Contacts.GroupMembership.PERSON_ID, newId);
			
			// Dropped from every row that goes on to be processed.
			contentValues.remove("group_sync_id");
			if (getUriMap().uriExists(Contacts.Groups.CONTENT_URI, contentValues.getAsString(Contacts.GroupMembership.GROUP_ID))) {
				// Search for the group in the map, if its found, update to the good one
				String gId = getUriMap().getNewId(Contacts.Groups.CONTENT_URI, contentValues.getAsString(Contacts.GroupMembership.GROUP_ID));
				contentValues.put(Contacts.GroupMembership.GROUP_ID, gId);
			} else {
				// The group id is not in the map, so the group is matched by name against groups
				// already on the device.
				String name = contentValues.getAsString("name");
				if (name != null) {
					long groupId = ContactsExtra.Groups.findGroupIdByName(contentResolver, name);
					
					// -1 means no group has that name, and the backed-up GROUP_ID is then left in
					// place.
					if (groupId != -1)
						contentValues.put(Contacts.GroupMembership.GROUP_ID, groupId);
				}
			}
			
			// "name" only serves the lookup above and is removed before the row is processed.
			contentValues.remove("name");

			return ContentValuesResult.Process;
		}

		return ContentValuesResult.Skip;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {

	}

}
