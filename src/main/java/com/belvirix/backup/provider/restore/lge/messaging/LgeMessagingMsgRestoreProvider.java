/*
 * Restores the LgeMessaging Msg table, whose listed columns hold addresses, bodies, dates, flags
 * and session data. It configures the shared content restore base with a column filter, an
 * identity URI builder, the table URI and "_id" as the key column. Support needs two checks in
 * order. First, the content resolver must report that the inherited URI exists. Then an insert
 * probe carrying "_id", "read", "tid", "msg_type" and "db_type" must be reported as supported.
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

public class LgeMessagingMsgRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingMsg;

    /**
     * Thirty-two column names passed to IncludePropertyFilter, including "num_of_recipients"
     * alongside a single "recipient_1" column.
     */
    private static final String[] LGE_MESSAGING_MSG_RESTORE_PROPERTIES = {
        "_id",
        "address",
        "app_id",
        "body",
        "body_length",
        "cmd",
        "date",
        "db_type",
        "end_of_session",
        "lock",
        "mms_id",
        "modified",
        "modified_time",
        "msg_type",
        "new",
        "num_of_recipients",
        "payload",
        "read",
        "recipient_1",
        "reserved",
        "reserved_type",
        "response_type",
        "sender",
        "sender_origin",
        "session_id",
        "session_req",
        "sms_param",
        "starred",
        "tid",
        "time",
        "url_address",
        "user_ack_req"
    };
    
    @Inject
    public LgeMessagingMsgRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_MSG_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.Msg.CONTENT_URI),
              LgeMessaging.Msg.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }
        
        //if URI does not exist on the device this should not be supported
        if (!contentResolver.uriExists(this.contentUri)) {
        	// Returning false here means the probe is never built where the URI is absent, so no
        	// trial insert is attempted on such devices.
        	return false;
        }
        
        // All five probe columns get the same value 10001. The index and entry header play no part
        // in the answer.
        return new ContentInsertSupported(getContentResolver(), LgeMessaging.Msg.CONTENT_URI)
                .withValue("_id", 10001L)
                .withValue("read", 10001L)
                .withValue("tid", 10001L)
                .withValue("msg_type", 10001L)
                .withValue("db_type", 10001L)
                .isSupported();
    }
}
