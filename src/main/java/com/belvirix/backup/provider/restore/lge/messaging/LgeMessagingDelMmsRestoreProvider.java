/*
 * Restores rows of the two-column LgeMessaging DeleteMms table by handing the shared content
 * restore base a column filter, an identity URI builder, the table URI and "_id" as the key
 * column. Support is decided by probing an insert of a single "_id" value at that URI.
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

public class LgeMessagingDelMmsRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingDeleteMms;

    /**
     * Only "_id" and "mms_id" are passed to IncludePropertyFilter.
     */
    private static final String[] LGE_MESSAGING_DEL_MMS_RESTORE_PROPERTIES = {
        "_id",
        "mms_id"
    };

    @Inject
    public LgeMessagingDelMmsRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_DEL_MMS_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.DeleteMms.CONTENT_URI),
              LgeMessaging.DeleteMms.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        // Throws IllegalStateException when the inherited contentUri is null, so the probe never
        // runs without it.
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }
        
        // Unlike the DeleteSms provider, this one runs no uriExists check first, so the result is
        // whatever the ContentInsertSupported probe reports for "_id" = 10001.
        return new ContentInsertSupported(getContentResolver(), LgeMessaging.DeleteMms.CONTENT_URI)
                .withValue("_id", 10001L)
                .isSupported();
    }
}
