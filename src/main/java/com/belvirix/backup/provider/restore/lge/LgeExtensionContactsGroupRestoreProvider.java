/*
 * Restores LG extension contact group rows, each holding a display name, colour, photo and
 * deletable flag tied to a ContactsContract group through group_id. preRestore first runs a
 * filtered delete over the device's existing rows, choosing those whose is_deletable is non-zero,
 * then waits. onContentValues then skips backed-up rows with is_deletable 0. For the rest it
 * rewrites group_id to the new id of the restored ContactsContract group, skipping rows whose
 * group has no mapping. Support is decided by the device's content resolver alone.
 */
package com.belvirix.backup.provider.restore.lge;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.CursorUtils;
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
import com.belvirix.util.Predicate;

import java.util.logging.Logger;

public class LgeExtensionContactsGroupRestoreProvider extends ContentRestoreProviderBase {
	
	private static Logger logger = Logger.getLogger(LgeExtensionContactsGroupRestoreProvider.class.getName()); 
	
	public static final EntryType ENTRY_ID = EntryType.LgeExtensionContactsGroup;
	
	private static final String[] LGE_EXTENSION_CONTACTS_GROUP_RESTORE_PROPERTIES = new String[] {
			  "_id",
			  "group_id",
			  "display_group_name",
			  "color",
			  "photo_id",
			  "is_deletable"
		  };
	
	@Inject
	public LgeExtensionContactsGroupRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap) {
		
		super(Category.Contacts, ENTRY_ID, contentResolver, uriMap, 
			new IncludePropertyFilter(LGE_EXTENSION_CONTACTS_GROUP_RESTORE_PROPERTIES), 
			new IdentityUriBuilder(LgeExtensionContacts.Group.CONTENT_URI), LgeExtensionContacts.Group.CONTENT_URI,
			"_id");
	}

	@Override
	public void preRestore(ProviderContext providerContext){
		
		// The predicate returns true for rows whose is_deletable is non-zero, such as 1, and false
		// for 0. It picks which existing rows deleteFiltered acts on, identified by "_id".
		ContentUriUtils.deleteFiltered(this.contentResolver, LgeExtensionContacts.Group.CONTENT_URI, "_id", new Predicate<Cursor>(){

				@Override
				public boolean apply(Cursor subject) 
				{
					// Reads is_deletable from the cursor's current row for each candidate.
					int del = CursorUtils.getIntValue(subject, "is_deletable");
					return (del != 0);
				}
			
		});
		
		// Waits 5 seconds after the delete before any rows are inserted. An interruption ends the
		// wait and the thread's interrupt status is kept.
		try {
			logger.info("Delete complete, waiting....");
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
	
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) 
	{
    	 // Fails fast if contentUri is unset; the index and header are ignored, so support depends
    	 // only on the device.
    	 if (contentUri == null)
    		 throw new IllegalStateException("contentUri cannot be null");
		 return LgeExtensionContacts.Group.isSupported(getContentResolver());
	}
	
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) 
	{
		ContentValuesResult contentValuesResult = super.onContentValues(contentValues);
			
		// A Skip from the base class is kept and no further checks run.
		if (contentValuesResult == ContentValuesResult.Skip){
			contentValuesResult = ContentValuesResult.Skip;
		} else {
			//entries with is_deletable=0 are not restored
			int isDeleteable = contentValues.getAsInteger("is_deletable");
			
			// _id is read only for the log lines; it is not remapped here.
			String id = contentValues.getAsString("_id");
			logger.info("Skip restore test on " + id + " is " + (isDeleteable!=0));
			
			// Example: is_deletable 0 gives Skip; 1 goes on to the group_id lookup.
			if (isDeleteable == 0)
			{
				logger.info("Skipping restore of id " + id);
				contentValuesResult = ContentValuesResult.Skip;
			}
			else 
			{
				logger.info("Not skipping restore of " + id);
				// Example: backup group id 4 mapped to 19 in the Groups map is stored as 19; an
				// unmapped id skips the row.
				String oldContactGroupId = contentValues.getAsString("group_id");
				if (getUriMap().uriExists(ContactsContract.Groups.CONTENT_URI, oldContactGroupId)){
					
					String newContactGroupId = getUriMap().getNewId(ContactsContract.Groups.CONTENT_URI, oldContactGroupId);
					logger.fine("Updated LgeExtensionContacts.Group.GROUP_ID from " + oldContactGroupId + " to " + newContactGroupId);
					contentValues.put("group_id", newContactGroupId);
					// Process only for deletable rows whose ContactsContract group was restored.
					contentValuesResult = ContentValuesResult.Process;
				} else {
					logger.finest("Skipping, parent ContactsContract.Groups was not restored");
					contentValuesResult = ContentValuesResult.Skip;
				}
			}
		}
		
		return contentValuesResult;
	}
}
