/*
 * Restores the LgeMessaging Meta table, whose listed columns are counters named by box and message
 * type. It configures the shared content restore base with a filter over those columns, an
 * identity URI builder, the table URI and "_id" as the key column. Support is decided only by
 * probing an insert of "_id" at that URI, with no existence check before it.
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

public class LgeMessagingMetaRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingMeta;

    /**
     * Column names passed to IncludePropertyFilter. They cover overall totals and counts split by
     * SMS and MMS, by box (inbox, outbox, draft, saved, reserved, spam) and by unread state. A new
     * counter column reaches the filter only if it is added here.
     */
    private static final String[] LGE_MESSAGING_META_RESTORE_PROPERTIES = {
        "_id",
        "attach_count",
        "del_mms_count",
        "lms_count",
        "mms_count",
        "msg_count",
        "msg_draftbox_count",
        "msg_inbox_count",
        "msg_inbox_unread_count",
        "msg_mms_draftbox_count",
        "msg_inbox_count",
        "msg_inbox_unread_count",
        "msg_mms_draftbox_count",
        "msg_mms_inbox_count",
        "msg_mms_inbox_unread_count",
        "msg_mms_outbox_count",
        "msg_mms_reservedbox_count",
        "msg_mms_savedbox_count",
        "msg_mms_spambox_count",
        "msg_outbox_count",
        "msg_reservedbox_count",
        "msg_savedbox_count",
        "msg_sms_draftbox_count",
        "msg_sms_inbox_count",
        "msg_sms_inbox_unread_count",
        "msg_sms_outbox_count",
        "msg_sms_reservedbox_count",
        "msg_sms_savedbox_count",
        "msg_sms_spambox_count",
        "msg_spambox_unread_count",
        "not_saved_attach_count",
        "saved_attach_count",
        "sender_and_recipient_count"
    };

    @Inject
    public LgeMessagingMetaRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        // The same CONTENT_URI feeds both IdentityUriBuilder and the content URI argument, so both
        // refer to the Meta table.
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_META_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.Meta.CONTENT_URI),
              LgeMessaging.Meta.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        // Throws IllegalStateException when the inherited contentUri is null, before any probe
        // runs.
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }

        return new ContentInsertSupported(getContentResolver(), LgeMessaging.Meta.CONTENT_URI)
                .withValue("_id", 10001L)
                .isSupported();
    }
}
