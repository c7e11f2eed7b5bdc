/*
 * Backs up LG MMS attachments, MMS, LMS and deleted-MMS tables under the SMS category. It first
 * probes whether the MMS content URI accepts an insert with _id and num_of_attaches values. Unlike
 * LgeMessagingBackupProvider, a false result leaves the index untouched, and exceptions from the
 * probe are not caught.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessaging;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class LgeMmsBackupProvider extends ContentBackupProviderBase
{
    public static final Logger logger = Logger.getLogger(LgeMmsBackupProvider.class.getSimpleName());

    public static final EntryType ENTRY_ID = EntryType.LgeMms;

    /**
     * All four tables share the LgeMms root, and they are indexed together or not at all, decided
     * by the Mms probe alone.
     */
    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(LgeMessaging.Attach.CONTENT_URI, EntryType.LgeMessagingAttach),
        new ContentUriBackupDefinition(LgeMessaging.Mms.CONTENT_URI, EntryType.LgeMessagingMms),
        new ContentUriBackupDefinition(LgeMessaging.Lms.CONTENT_URI, EntryType.LgeMessagingLms),
        new ContentUriBackupDefinition(LgeMessaging.DeleteMms.CONTENT_URI, EntryType.LgeMessagingDeleteMms)
    };

    @Inject
    public LgeMmsBackupProvider(IContentResolver contentResolver)
    {
        super(Category.Sms, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
    }

    @Override
    public void buildIndex(Index index) throws Exception
    {
        // Any exception from the probe propagates out of buildIndex.
        boolean supported = new ContentInsertSupported(getContentResolver(), LgeMessaging.Mms.CONTENT_URI)
            .withValue("_id", 10001L)
            .withValue("num_of_attaches", 10001L)
            .isSupported();

        logger.info("LG Messaging Supported: " + supported);

        // Unsupported devices get no index entries and no unsupported mark.
        if (supported)
        {
            super.buildIndex(index);
        }
    }
}
