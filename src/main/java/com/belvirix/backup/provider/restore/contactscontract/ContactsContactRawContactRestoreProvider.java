package com.belvirix.backup.provider.restore.contactscontract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SyncHelper;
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

/**
 * Restores ContactsContract.RawContacts rows. Synced, Google-account and unaggregated raw contacts
 * are skipped, and progress is counted per restored row.
 */
public class ContactsContactRawContactRestoreProvider extends ContentRestoreProviderBase
{
    private static final Logger logger = Logger.getLogger(ContactsContactRawContactRestoreProvider.class.getSimpleName());

    private static final String[] CONTACTS_CONTRACT_RAW_CONTACT_RESTORE_PROPERTIES = new String[]
            {
                "_id",
                "contact_id",
                "is_restricted",
                "aggregation_mode",
                "deleted",
                "times_contacted",
                "last_time_contacted",
                "starred",
                "custom_ringtone",
                "send_to_voicemail",
                "account_name",
                "account_type",
                "sourceid",
                "dirty",
                "sync1",
                "sync2",
                "sync3",
                "sync4",
                "_sprite_sync_marker"
            };
    
    public static final EntryType ENTRY_ID = EntryType.ContactsContractRawContact;

    private final Context context;
    /**
     * This is set only in isSupported. onContentValues dereferences it, so isSupported must run
     * before any row is processed.
     */
    private Index index;
    
    
    @Inject	
    public ContactsContactRawContactRestoreProvider(
            Context context,
            IContentResolver contactResolver,
            IContentUriMap uriMap) {
        super( Category.Contacts,
               ENTRY_ID,
               contactResolver,
               uriMap,
               new IncludePropertyFilter(CONTACTS_CONTRACT_RAW_CONTACT_RESTORE_PROPERTIES),
               new IdentityUriBuilder(ContactsContract.RawContacts.CONTENT_URI),
               ContactsContract.RawContacts.CONTENT_URI,
               "_id");
        
        this.context = context;
    }


    @Override
    public void preRestore(ProviderContext providerContext) {
        // delete the raw contacts that are not synced
        ContentUriUtils.deleteFiltered(
                this.contentResolver,
                ContactsContract.RawContacts.CONTENT_URI,
                "_id",
                new Predicate<Cursor>() {

                    @Override
                    public boolean apply(Cursor c) {
                        return !SyncHelper.isSynced(context, c);
                    }           	
                });
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues contentValues) {        
    	// The id is read before the base class processes the values, so it can be logged if the
    	// row is skipped.
    	String id = contentValues.getAsString("_id");
                
        if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
            return ContentValuesResult.Skip; 
        }
        
        // A missing marker aborts the restore instead of skipping the row.
        if (!contentValues.containsKey("_sprite_sync_marker")) {
            throw new IllegalStateException("Must be a SYNC_SPRITE_SYNC_MARKER in the container");
        }
        logger.finest("Sync marker is " + contentValues.getAsString("_sprite_sync_marker"));
        boolean synced = contentValues.getAsString("_sprite_sync_marker").equals("1");
        contentValues.remove("_sprite_sync_marker");
        
        if (synced) {
            return ContentValuesResult.Skip; 
        
        } else if (
        		// skip Google account contacts
				contentValues.containsKey("account_type") &&
				contentValues.getAsString("account_type").contains("google")
			) {
        	return ContentValuesResult.Skip;
        
        } else {
        	// contact_id is never inserted; raw contacts without one are skipped
        	if (contentValues.containsKey("contact_id")){
        		String contactId = contentValues.getAsString("contact_id");
        		contentValues.remove("contact_id");
	    		if(TextUtils.isEmpty(contactId)){
	    			logger.info("Skipping account contact " + id);
	    			return ContentValuesResult.Skip;
	    		}
        	}
            
            // Progress rises only for rows that will actually be inserted.
            index.getIndexItem(this.getCategory()).increaseProgressCount(1);
            return ContentValuesResult.Process;      
        }
    }

	@Override
	public boolean isSupported(Index index, ImageEntryHeader entryHeader) {
		this.index = index;
		return super.isSupported(index, entryHeader);
	}
	

}
