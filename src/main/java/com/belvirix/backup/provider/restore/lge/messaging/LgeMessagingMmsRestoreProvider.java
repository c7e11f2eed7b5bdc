/*
 * Restores the LgeMessaging Mms table by passing the shared content restore base a filter over its
 * columns, an identity URI builder, the table URI and "_id" as the key column. The support check
 * probes an insert at that URI with "_id" and "num_of_attaches" both set to 10001, and returns the
 * probe's result.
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

public class LgeMessagingMmsRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingMms;

    /**
     * Columns passed to IncludePropertyFilter. They include five attachment id slots, attach_id_1
     * to attach_id_5, next to "num_of_attaches", plus body position and length fields.
     */
    private static final String[] LGE_MESSAGING_MMS_RESTORE_PROPERTIES = {
        "_id",
        "attach_id_1",
        "attach_id_2",
        "attach_id_3",
        "attach_id_4",
        "attach_id_5",
        "body_file_length",
        "body_file_pos",
        "content_id",
        "content_location",
        "file_id",
        "file_size",
        "message_id",
        "message_type",
        "message_url",
        "mmsc_date",
        "mmsc_time",
        "noti_state",
        "num_of_attaches",
        "retrieve_status",
        "retrieve_text",
        "subject",
        "transaction_id"
    };
    
    @Inject
    public LgeMessagingMmsRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_MMS_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.Mms.CONTENT_URI),
              LgeMessaging.Mms.CONTENT_URI,
              "_id");
    }
    
    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        // Throws IllegalStateException when the inherited contentUri is null.
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }
        
        // The probe fills "num_of_attaches" as well as "_id", so removing that line changes the
        // insert that ContentInsertSupported tries. The index and entry header are not used.
        return new ContentInsertSupported(getContentResolver(), LgeMessaging.Mms.CONTENT_URI)
                .withValue("_id", 10001L)
                .withValue("num_of_attaches", 10001L)
                .isSupported();
    }
}
