/*
 * Backs up LG messaging messages and deleted-SMS records under the SMS category. It first probes
 * whether the message content URI accepts an insert with the listed columns. If the probe returns
 * false or throws IllegalArgumentException, both table entry types are marked unsupported and the
 * base class indexing is skipped.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessaging;
import com.belvirix.android.content.LgeMessagingMsg;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class LgeMessagingBackupProvider extends ContentBackupProviderBase
{
    public static final Logger logger = Logger.getLogger(LgeMessagingBackupProvider.class.getSimpleName());

    public static final EntryType ENTRY_ID = EntryType.LgeMessaging;

    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(LgeMessaging.Msg.CONTENT_URI, EntryType.LgeMessagingMsg),
        new ContentUriBackupDefinition(LgeMessaging.DeleteSms.CONTENT_URI, EntryType.LgeMessagingDeleteSms)
    };

    @Inject
    public LgeMessagingBackupProvider(IContentResolver contentResolver)
    {
        super(Category.Sms, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
    }

    @Override
    public void buildIndex(Index index) throws Exception
    {
        // Starts as false, so an IllegalArgumentException from the probe leaves the provider
        // unsupported.
        boolean supported = false;
        try
        {
            // Every probe column gets the same value, 10001L, and ContentInsertSupported judges
            // from that test row whether the table is usable.
            supported = new ContentInsertSupported(getContentResolver(), LgeMessagingMsg.CONTENT_URI)
                .withValue("_id", 10001L)
                .withValue("read", 10001L)
                .withValue("tid", 10001L)
                .withValue("msg_type", 10001L)
                .withValue("db_type", 10001L)
                .isSupported();
        }
        catch(IllegalArgumentException e)
        {
            logger.warning(e.getMessage());
        }

        logger.info("LG Messaging Supported: " + supported);

        if (supported)
        {
            super.buildIndex(index);
        }
        else
        {
            // Both table entry types are marked here, not the root ENTRY_ID.
            index.setCategoryEntryItemUnsupported(getCategory(), EntryType.LgeMessagingMsg);
            index.setCategoryEntryItemUnsupported(getCategory(), EntryType.LgeMessagingDeleteSms);
        }
    }
}
