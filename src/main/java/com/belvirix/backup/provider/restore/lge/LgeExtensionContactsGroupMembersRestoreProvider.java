/*
 * Restores LG contact group membership rows, each linking a raw contact (member_id) to a contact
 * group (contact_group_id). onContentValues uses the shared uri map to rewrite both ids from the
 * backup's values to those of the restored RawContacts and Groups rows. A row is skipped when
 * either id has no mapping, so those two restores must have filled the map first. Support is
 * decided by the device's content resolver alone, and preRestore does nothing.
 */
package com.belvirix.backup.provider.restore.lge;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeExtensionContacts;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class LgeExtensionContactsGroupMembersRestoreProvider extends ContentRestoreProviderBase {
	
	private static Logger logger = Logger.getLogger(LgeExtensionContactsGroupMembersRestoreProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.LgeExtensionContactsGroupMembers;
	
	/**
	 * Only these three columns survive the IncludePropertyFilter; both foreign ids are rewritten
	 * before insert.
	 */
	private static final String[] LGE_EXTENSION_CONTACTS_GROUP_MEMBERS_RESTORE_PROPERTIES = new String[] {
			  "_id",
			  "contact_group_id",
			  "member_id"
		  };
	
	@Inject
	public LgeExtensionContactsGroupMembersRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap) {
		
		super(Category.Contacts, ENTRY_ID, contentResolver, uriMap, 
			new IncludePropertyFilter(LGE_EXTENSION_CONTACTS_GROUP_MEMBERS_RESTORE_PROPERTIES), 
			new IdentityUriBuilder(LgeExtensionContacts.GroupMembers.CONTENT_URI),
			LgeExtensionContacts.GroupMembers.CONTENT_URI, "_id");
	}

	/**
	 * Empty override, so the base class's pre-restore step is not run for this table.
	 */
	@Override
	public void preRestore(ProviderContext providerContext){}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) 
	{
    	 // Fails fast if contentUri is unset; the index and header are ignored, so support depends
    	 // only on the device.
    	 if (contentUri == null)
    		 throw new IllegalStateException("contentUri cannot be null");
		 return LgeExtensionContacts.GroupMembers.isSupported(getContentResolver());		
	}
	
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) 
	{
		ContentValuesResult contentValuesResult = super.onContentValues(contentValues);
			
		// A Skip from the base class is kept as is, and no lookups are made.
		if (contentValuesResult == ContentValuesResult.Skip){
			contentValuesResult = ContentValuesResult.Skip;
		} else {			
			// member_id is checked first, and the group is not looked at when it fails. Example:
			// member 8 mapped to 31 and group 2 mapped to 6 give member_id 31 and contact_group_id
			// 6.
			String oldId = contentValues.getAsString("member_id");
			
			if (getUriMap().uriExists(ContactsContract.RawContacts.CONTENT_URI, oldId)){
				String newId = getUriMap().getNewId(ContactsContract.RawContacts.CONTENT_URI, oldId);
				logger.fine("Updated LgeExtensionContacts.GroupMembers.MEMBER_ID from " + oldId + " to " + newId);
				// The new member_id is stored before the group check, so a row later skipped for
				// its group already carries it.
				contentValues.put("member_id", newId);
							
				oldId = contentValues.getAsString("contact_group_id");
				if (getUriMap().uriExists(ContactsContract.Groups.CONTENT_URI, oldId)){
					String newContactGroupId = getUriMap().getNewId(ContactsContract.Groups.CONTENT_URI, oldId);
					logger.fine("Updated LgeExtensionContacts.GroupMembers.CONTACT_GROUP_ID from " + oldId + " to " + newContactGroupId);
					contentValues.put("contact_group_id", newContactGroupId);
					// Process only when both the raw contact and the group were remapped.
					contentValuesResult = ContentValuesResult.Process;
				} else {
					logger.finest("Skipping, parent ContactsContract.Groups was not restored");
					contentValuesResult = ContentValuesResult.Skip;
				}
			} else {
				// Without a mapped raw contact the membership would point at no restored contact,
				// so the row is dropped.
				logger.finest("Skipping, parent raw_contact was not restored");
				contentValuesResult = ContentValuesResult.Skip;
			}
		}

		return contentValuesResult;
	}
}
