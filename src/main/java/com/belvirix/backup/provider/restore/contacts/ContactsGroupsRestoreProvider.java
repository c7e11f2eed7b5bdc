/*
 * Restores legacy contact groups, leaving synced groups alone and never restoring synced ones.
 * preRestore runs before the items and deletes every non-synced group already on the device. It
 * keeps all existing groups instead when the people restore provider reports that the backup held
 * synced contacts. onContentValues then skips any backed-up group whose name already exists on the
 * device, and any group that carries a sync id or a sync marker. Order matters, because a group
 * deleted in preRestore no longer blocks a restored group of the same name.
 */
package com.belvirix.backup.provider.restore.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;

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
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;

import java.util.logging.Logger;

public class ContactsGroupsRestoreProvider extends ContentRestoreProviderBase {

	private static Logger logger = Logger.getLogger(ContactsGroupsRestoreProvider.class.getName());

	private static final String[] CONTACTS_GROUPS_RESTORE_PROPERTIES = {
			Contacts.Groups._ID, 
			Contacts.Groups.NAME,
			Contacts.Groups.NOTES,
			Contacts.Groups.SHOULD_SYNC, 
			Contacts.Groups.SYSTEM_ID,
			"_sync_id", // Contacts.Groups._SYNC_ID, which android-all 15 no longer has
	};
	
	public static final EntryType ENTRY_ID = EntryType.ContactsGroup;
	
	@Inject
	public ContactsGroupsRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
		super(Category.Contacts, ENTRY_ID, contactResolver, uriMap, new IncludePropertyFilter(CONTACTS_GROUPS_RESTORE_PROPERTIES), new IdentityUriBuilder(Contacts.Groups.CONTENT_URI), Contacts.Groups.CONTENT_URI, Contacts.Groups._ID);
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {

		ContentValuesResult baseResult = super.onContentValues(contentValues);
		
		if (baseResult == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;
		
		String spriteSyncMarker = null;
		// The marker is removed so it is not written as a column, but its value is kept for the
		// synced-group check below.
		if (contentValues.containsKey("_sprite_sync_marker")) {
			spriteSyncMarker = contentValues.getAsString("_sprite_sync_marker");
			contentValues.remove("_sprite_sync_marker");
		}
	
		String name = contentValues.getAsString("name");
		// A device group with the same name blocks the insert; e.g. a synced "Family" kept by
		// preRestore makes a backed-up "Family" skip.
		if (ContactsExtra.Groups.findGroupIdByName(contentResolver, name) > -1) {
			logger.finest("Group exists skipping restore");

			// Group exists in the system, skip over it
			return ContentValuesResult.Skip;
		}
		
		String sync_id = contentValues.getAsString("_sync_id");
		
		logger.finest("Testing if group with SYNC_ID " + sync_id + " should be restored");

		String syncId = contentValues.getAsString("_sync_id");
		// Either a non-empty _sync_id or a non-empty marker is enough to skip the row.
		logger.finest("Sync restore check: syncId=" + syncId + " spriteSyncMarker=" + spriteSyncMarker);
			
		// never restore synced groups
		if (!TextUtils.isEmpty(syncId) || !TextUtils.isEmpty(spriteSyncMarker)) {
			return ContentValuesResult.Skip;
		}
		
		return ContentValuesResult.Process;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// A static check on the people provider; when it reports synced people, no group is
		// deleted.
		if (ContactsPeopleRestoreProvider.foundSyncedPeople()) {
			logger.finest("Backup file had synced contacts, not deleting groups");
		} else {			
			Cursor c = null;
			 
			try {
				c = contentResolver.query(Contacts.Groups.CONTENT_URI);
				
				if (CursorUtils.moveToFirst(c)) {
					do {
						// Synced groups are never deleted here, so memberships that point at them
						// survive.
						boolean isSynced = ContactsExtra.Groups.isSynced(contentResolver, c);
						if (!isSynced) {
							String groupId = c.getString(c.getColumnIndex(Contacts.Groups._ID));
							
							// Builds the item URI from the groups URI, a "/" and the row id, e.g.
							// id 5 gives the groups URI followed by "/5".
							Uri groupUri = Uri.parse(Contacts.Groups.CONTENT_URI + "/" + groupId);
							logger.finest("Deleting non-synced group " + groupUri);
							contentResolver.delete(groupUri);
						}
					} while(c.moveToNext());
				}
			} finally {
				// Closed in finally so the cursor is released even when a delete throws.
				if (c != null)
					c.close();
			}
		}
	}

}
