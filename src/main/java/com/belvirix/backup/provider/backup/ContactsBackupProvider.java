/*
 * Backs up the older Contacts provider tables, plus extra ones from ContactsExtra, through
 * ContentBackupProviderBase. The table list is given as an array that maps each content URI to the
 * EntryType stored for its rows. buildIndex defers to the base class only when ContactsExtra
 * reports no contact contracts support, and otherwise marks the provider unsupported. Before the
 * content backup starts, onBeginContentBackup installs an inspector on the writer. For each people
 * or group container, the inspector asks ContactsExtra whether the row is synced and, if so, tags
 * the container with a sync marker property.
 */
package com.belvirix.backup.provider.backup;

import android.provider.Contacts;

import com.google.inject.Inject;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContainerInspector;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.android.content.ContactsExtra;
import com.belvirix.android.content.IContentResolver;

import java.io.IOException;
import java.util.logging.Logger;

public class ContactsBackupProvider extends ContentBackupProviderBase 
{
    public static final EntryType ENTRY_ID = EntryType.Contacts;

    private static Logger logger = Logger.getLogger(ContactsBackupProvider.class.getName());

	/**
	 * Each definition pairs a content URI with the EntryType under which its rows are written. The
	 * array is passed whole to the base class.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
		new ContentUriBackupDefinition(Contacts.People.CONTENT_URI, EntryType.ContactsPeople),
		new ContentUriBackupDefinition(Contacts.Phones.CONTENT_URI, EntryType.ContactsPhone),
		new ContentUriBackupDefinition(Contacts.ContactMethods.CONTENT_URI, EntryType.ContactsContactMethod),
		new ContentUriBackupDefinition(Contacts.Organizations.CONTENT_URI, EntryType.ContactsOrganization),
		new ContentUriBackupDefinition(Contacts.Groups.CONTENT_URI, EntryType.ContactsGroup),
		new ContentUriBackupDefinition(Contacts.GroupMembership.CONTENT_URI, EntryType.ContactsGroupMembership), 
		new ContentUriBackupDefinition(Contacts.Photos.CONTENT_URI, EntryType.ContactsPhoto),

		// Sony Ericsson specific stuff
		new ContentUriBackupDefinition(ContactsExtra.EventsMap.CONTENT_URI, EntryType.ContactsEventMap),
		new ContentUriBackupDefinition(ContactsExtra.SocialNetworkMap.CONTENT_URI, EntryType.ContactsSocialNetworkMap),
		new ContentUriBackupDefinition(ContactsExtra.MyContactCard.CONTENT_URI, EntryType.ContactsMyContactCard),
		new ContentUriBackupDefinition(ContactsExtra.SocialNetworkSemc.CONTENT_URI, EntryType.ContactsSocialNetworkSemc),
		new ContentUriBackupDefinition(ContactsExtra.PhotosHiResSemc.CONTENT_URI, EntryType.ContactsPhotoHiResSemc)
	};

	/**
	 * Kept so the inspector can pass it to the ContactsExtra isSynced checks.
	 */
	private final IContentResolver contentResolver;
    
	@Inject
	public ContactsBackupProvider(IContentResolver contentResolver) 
	{
		super(Category.Contacts, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		this.contentResolver = contentResolver;
	}
	
	@Override
	public void buildIndex(Index index) throws Exception
	{
        // When contact contracts are supported, this provider records nothing beyond the
        // unsupported mark.
        if(!ContactsExtra.isContactContractsSupported())
		{
            super.buildIndex(index);
        }
		else
		{
            markProviderUnsupported(index);
        }
	}
	
	@Override
	protected void onBeginContentBackup(ContentProviderBackup writer)
	{
		// The inspector is set before the content backup begins, so it sees every container the
		// writer produces.
		writer.setContainerInspector(new IContainerInspector() {
			@Override
			public boolean onContainer(BufferedContainer container, EntryType entryType) throws IOException, ImageFileFormatException {
				logger.finest("onContainer() from entryType " + entryType);
				if (entryType == EntryType.ContactsPeople) {
                    // A row with no _sync_id property passes null to isSynced. The contact's _id
                    // is always passed.
                    String syncId = null;
                    if(container.getProperties().containsKey("_sync_id"))
                    {
                    	syncId = container.getProperties().get("_sync_id").getStringValue();
                    }
                    String contactId = container.getProperties().get("_id").getStringValue();
                    logger.finest("Testing if contact is synced, syncId=" + syncId + ", contactId=" + contactId);
                    boolean synced = ContactsExtra.People.isSynced(contentResolver, syncId, contactId);
                    logger.finest("Synced? " + ((synced == true) ? "yes" : "no"));
                    if(synced)
                    {
                    	// The marker is added only for synced rows, and unsynced rows are left
                    	// unchanged.
                    	container.addProperty("_sprite_sync_marker", "synced");
                    }
				}
				else if (entryType == EntryType.ContactsGroup) {
                    // Groups use the same check as people, but through
                    // ContactsExtra.Groups.isSynced with the group's _id.
                    String syncId = null;
                    if(container.getProperties().containsKey("_sync_id"))
                    {
                    	syncId = container.getProperties().get("_sync_id").getStringValue();
                    }
                    String groupId = container.getProperties().get("_id").getStringValue();
                    logger.finest("Testing if group is synced, syncId=" + syncId + ", groupId=" + groupId);
                    boolean synced = ContactsExtra.Groups.isSynced(contentResolver, syncId, groupId);
                    logger.finest("Synced? " + ((synced == true) ? "yes" : "no"));
                    if(synced)
                    {
                    	container.addProperty("_sprite_sync_marker", "synced");
                    }
	            }
				// Returns true for every entry type, including types this inspector does not
				// examine.
				return true;
			}
		});
	}
}
