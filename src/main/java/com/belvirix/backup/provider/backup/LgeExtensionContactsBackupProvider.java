/*
 * Backs up LG extension contact groups and their member lists under the Contacts category. It does
 * so only when the resolver reports the group table as supported; otherwise it marks itself
 * unsupported in the index. Indexing and writing are inherited from ContentBackupProviderBase, and
 * the provider reports a fixed priority of 400.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeExtensionContacts;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class LgeExtensionContactsBackupProvider extends ContentBackupProviderBase
{
    private static Logger logger = Logger.getLogger(LgeExtensionContactsBackupProvider.class.getName());

    public static final EntryType ENTRY_ID = EntryType.LgeExtensionContacts;

    /**
     * Both tables share the LgeExtensionContacts root, and they are indexed together or not at
     * all.
     */
    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(LgeExtensionContacts.Group.CONTENT_URI, EntryType.LgeExtensionContactsGroup),
        new ContentUriBackupDefinition(LgeExtensionContacts.GroupMembers.CONTENT_URI, EntryType.LgeExtensionContactsGroupMembers)
    };

    @Inject
    public LgeExtensionContactsBackupProvider(Context context, IContentResolver contentResolver)
    {
        super(Category.Contacts, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
    }

    @Override
    public void buildIndex(Index index) throws Exception
    {
        // Only the Group table is probed; the GroupMembers table is assumed to follow the same
        // result.
        boolean supported = LgeExtensionContacts.Group.isSupported(getContentResolver());

        // The probe result is logged on every index build, so device logs show why contact groups
        // were included or left out.
        logger.info("LG ExtensionContact Supported: " + supported);

        if (supported)
        {
            super.buildIndex(index);
        }
        else
        {
            // Otherwise backup() would still write the root placeholder, which has no restore provider.
            markProviderUnsupported(index);
        }
    }

    @Override
    public int getPriority()
    {
        // The fixed value sets where this provider sorts among other IPriorityProvider
        // implementations, and changing it moves it in that order.
        return 400;
    }
}
