/*
 * Backs up the LG STAR SMS table as a single entry type under the SMS category. It runs only when
 * LgeMessagingStar.Sms reports support through the resolver. A custom indexer counts the whole
 * table as one item, and no placeholder entry is created.
 */
package com.belvirix.backup.provider.backup;

import android.database.Cursor;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessagingStar;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContentIndexer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class LgeMessagingStarBackupProvider extends ContentBackupProviderBase
{
    public static final Logger logger = Logger.getLogger(LgeMessagingStarBackupProvider.class.getSimpleName());

    /**
     * Uses the same root entry type, EntryType.LgeMessaging, as LgeMessagingBackupProvider.
     */
    public static final EntryType ENTRY_ID = EntryType.LgeMessaging;

    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        ContentUriBackupDefinition.create(LgeMessagingStar.Sms.CONTENT_URI, EntryType.LgeMessagingStar)
            .withContentIndexer(new IContentIndexer()
            {
                @Override
                public int getIndexCount(Cursor cursor)
                {
                    // The index always counts this content as a single item, whatever the number of rows.
                    return 1;
                }
            })
            .build()
    };

    @Inject
    public LgeMessagingStarBackupProvider(IContentResolver contentResolver)
    {
        super(Category.Sms, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);

        // Turns off the placeholder entry, so only the table entry itself is produced.
        setCreatePlaceholderEntry(false);
    }

    @Override
    public void buildIndex(Index index) throws Exception
    {
        boolean supported = LgeMessagingStar.Sms.isSupported(getContentResolver());

        logger.info("LG STAR Messaging Supported: " + supported);

        // When the table is unsupported, the index is left untouched rather than marked
        // unsupported.
        if (supported)
        {
            super.buildIndex(index);
        }
    }
}
