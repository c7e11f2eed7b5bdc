/*
 * Restores the LgeMessaging Sr table, four columns that link a number to a message id and a
 * message db type. It configures the shared content restore base with a column filter, an identity
 * URI builder, the table URI and "_id" as the key column. Support is decided by probing an insert
 * at that URI with sample values for every listed column.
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

public class LgeMessagingSrRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingSr;

    /**
     * The four columns passed to IncludePropertyFilter; the probe below sets each of them.
     */
    private static final String[] LGE_MESSAGING_SR_RESTORE_PROPERTIES = {
        "_id",
        "msg_db_type",
        "msg_id",
        "number"
    };

    @Inject
    public LgeMessagingSrRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_SR_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.Sr.CONTENT_URI),
              LgeMessaging.Sr.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }

        // The probe mixes value types. "number" gets the string "dummy", "_id" gets 10001, and
        // "msg_id" and "msg_db_type" get 1001. The index and entry header are not used.
        return new ContentInsertSupported(getContentResolver(), LgeMessaging.Sr.CONTENT_URI)
                .withValue("_id", 10001L)
                .withValue("number", "dummy")
                        .withValue("msg_id", 1001L)
                        .withValue("msg_db_type", 1001L)
                .isSupported();
    }
}
