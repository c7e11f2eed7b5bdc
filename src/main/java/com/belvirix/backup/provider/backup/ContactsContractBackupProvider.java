/*
 * Backs up contacts, raw contacts, groups, data and settings from ContactsContract under the
 * Contacts category, reading raw contacts and groups only where deleted=0. When content backup
 * begins, an inspector is attached to the writer. It tags each raw contact and group container
 * with a sync marker worked out from the row's account and source id, and raises the category's
 * progress count once per raw contact. buildIndex has to run first, because the inspector reads
 * the Index that buildIndex stores; the inspector keeps every container.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.android.content.SyncHelper;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContainerInspector;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.io.IOException;
import java.util.logging.Logger;

public class ContactsContractBackupProvider extends ContentBackupProviderBase {
    private static Logger logger =
            Logger.getLogger(ContactsContractBackupProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.ContactsContract;

	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
            new ContentUriBackupDefinition(ContactsContract.Contacts.CONTENT_URI,
                    EntryType.ContactsContractContact),
            new ContentUriBackupDefinition(ContactsContract.RawContacts.CONTENT_URI,
                    EntryType.ContactsContractRawContact, QueryBuilder.create().withSelection("deleted=0")),
            new ContentUriBackupDefinition(ContactsContract.Groups.CONTENT_URI,
                    EntryType.ContactsContractGroups, QueryBuilder.create().withSelection("deleted=0")),
            new ContentUriBackupDefinition(ContactsContract.Data.CONTENT_URI,
                    EntryType.ContactsContractData),
            new ContentUriBackupDefinition(ContactsContract.Settings.CONTENT_URI,
                    EntryType.ContactsContractSettings) };

	/**
	 * Passed to SyncHelper.isSynced for each raw contact and group.
	 */
	private final Context context;

    /**
     * Set by buildIndex and read inside the inspector, so it is null until buildIndex has run.
     */
    private Index index;

	@Inject
	public ContactsContractBackupProvider(final Context context,
                                          final IContentResolver contentResolver) {
        super(Category.Contacts,
                ENTRY_ID,
                contentResolver,
                CONTENT_URI_ENTRY_TYPE_MAP);

		this.context = context;
	}
	
	@Override
	public void buildIndex(final Index index) throws Exception {
        this.index = index;
		super.buildIndex(index);
	}

    @Override
    protected void onBeginContentBackup(ContentProviderBackup writer) {
        // Unlike BrowserBackupProvider, this override does not call super.onBeginContentBackup; it
        // only sets the inspector.
        writer.setContainerInspector(new IContainerInspector() {
			
			@Override
			public boolean onContainer(BufferedContainer container, EntryType entryType)
					throws IOException, ImageFileFormatException {
				// Settings rows pass through without reading _id or adding a marker; every other
				// entry type is expected to carry an _id property.
				if(entryType != EntryType.ContactsContractSettings) { // Exclude this
					String id = container.getProperty("_id").getStringValue();
				
					if(entryType == EntryType.ContactsContractRawContact)
					{
						boolean synced = isSynced(container);
                        logger.finest("raw_contact "+id+" synced=" + synced);
						// The marker is added to the container as the string "1" when synced and
						// "0" otherwise.
						container.addProperty("_sprite_sync_marker", synced? "1" : "0");

                        // Only raw contacts advance progress, one count per row; contact, group
                        // and data rows do not.
                        index.getIndexItem(getCategory()).increaseProgressCount(1);
					}
					else if(entryType == EntryType.ContactsContractGroups)
					{
						boolean synced = isSynced(container);
                        logger.finest("group "+id+" synced=" + synced);
						container.addProperty("_sprite_sync_marker", synced? "1" : "0");
					}
				}

				return true;
			}
		});
    }

	private boolean isSynced(BufferedContainer container) throws ImageFileFormatException {
        // Each value stays null when its key is absent, and SyncHelper.isSynced receives the nulls
        // as they are.
        String accountName = null, accountType = null, sourceId = null;

        if (container.getProperties().containsKey("account_name")) {
            accountName = container.getProperties().get("account_name").getStringValue();
        }

        if (container.getProperties().containsKey("account_type")) {
            accountType = container.getProperties().get("account_type").getStringValue();
        }

        if (container.getProperties().containsKey("sourceid")) {
            sourceId = container.getProperties().get("sourceid").getStringValue();
        }

        // For example, a row with account_name and account_type but no sourceid passes sourceId as
        // null.
        return SyncHelper.isSynced(context, accountName, accountType, sourceId);
	}
	
	@Override
	public int getPriority() {
		// Resolves to 500, the same as the default priority.
		return BACKUP_PROVIDER_CONTACTS_CONTRACT_PRI;
	}

}
