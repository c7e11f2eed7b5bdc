/*
 * Restores the LgeMessaging Lms table, whose listed columns cover segment counters, session data
 * and text. It hands the shared content restore base a nine-column filter, an identity URI
 * builder, the table URI and "_id" as the key column. The support answer comes from probing an
 * insert of "_id" alone at that URI.
 */
package com.belvirix.backup.provider.restore.lge.messaging;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessaging;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class LgeMessagingLmsRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingLms;

    /**
     * The nine column names passed to IncludePropertyFilter for this table.
     */
    private static final String[] LGE_MESSAGING_LMS_RESTORE_PROPERTIES = {
        "_id",
        "callback_num",
        "current_segment",
        "receive_time",
        "session_id",
        "source_min",
        "text",
        "tid",
        "total_segment"
    };

    @Inject
    public LgeMessagingLmsRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_LMS_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.Lms.CONTENT_URI),
              LgeMessaging.Lms.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        // Throws IllegalStateException if the inherited contentUri is null. No existence check
        // follows, so the probe runs directly.
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }

        // The index and entry header are not used, so the result is the probe's verdict for "_id"
        // = 10001.
        return new ContentInsertSupported(getContentResolver(), LgeMessaging.Lms.CONTENT_URI)
                .withValue("_id", 10001L)
                .isSupported();
    }
}
