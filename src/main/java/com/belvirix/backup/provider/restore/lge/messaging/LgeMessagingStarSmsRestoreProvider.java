/*
 * Restores the LgeMessagingStar Sms table during an SMS-category restore, giving the shared
 * content restore base "MessageID" rather than "_id" as the key column. Support is delegated to
 * LgeMessagingStar.Sms.isSupported. Before restoring, it queries the table for BoxID and
 * MessageID. The base pre-restore step runs only when that query yields a non-null cursor with a
 * first row, and the cursor is closed in every case.
 */
package com.belvirix.backup.provider.restore.lge.messaging;

import android.database.Cursor;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessagingStar;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class LgeMessagingStarSmsRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingStar;

    /**
     * Column names passed to IncludePropertyFilter. They are capitalised and include "MessageID",
     * the key column given to the base.
     */
    private static final String[] LGE_MESSAGING_STAR_RESTORE_PROPERTIES = {
        "BoxID",
        "BoxName",
        "BoxNameEng",
        "BoxOrder",
        "MessageID",
        "MainType",
        "SubType",
        "Status",
        "Priority",
        "IsRoaming",
        "MDN1st",
        "MDN2nd",
        "FromTo",
        "Title",
        "URL",
        "DeliveryTime",
        "LastUpdateTime",
        "MMSID",
        "UploadETag",
        "DeliveryReport",
        "ReceiverVisibility",
        "Message",
        "MM1MessageID"
    };
    
    @Inject
    public LgeMessagingStarSmsRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_STAR_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessagingStar.Sms.CONTENT_URI),
              LgeMessagingStar.Sms.CONTENT_URI,
              "MessageID");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        if(this.contentUri == null) {
            // Throws IllegalStateException when the inherited contentUri is null, before the
            // helper is asked.
            throw new IllegalStateException("contentUri cannot be null");
        }

        // Unlike the other messaging providers, this builds no ContentInsertSupported probe; the
        // Sms helper decides using the content resolver. The index and entry header are not used.
        return LgeMessagingStar.Sms.isSupported(getContentResolver());
    }

    // Only runs the base pre-restore step when the table already holds rows
    @Override
    public void preRestore(ProviderContext providerContext) {
        Cursor cursor = null;

        try {
            // No selection or sort order is given, so any row counts. The query only needs to show
            // whether at least one row exists.
            cursor = this.contentResolver.query(this.contentUri,
                                                new String[]{ "BoxID", "MessageID" },
                                                null, null, null);

            // For example, an empty table makes moveToFirst return false, and a failed query gives
            // a null cursor. In both cases super.preRestore is skipped.
            if(cursor != null && cursor.moveToFirst()) {
                super.preRestore(providerContext);
            }
        } finally {
            // The finally block closes the cursor even if super.preRestore throws.
            if(cursor != null) {
                cursor.close();
            }
        }
    }
}
