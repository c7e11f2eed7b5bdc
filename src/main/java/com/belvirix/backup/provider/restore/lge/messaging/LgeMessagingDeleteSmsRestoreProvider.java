/*
 * Restores the LgeMessaging DeleteSms table by configuring the shared content restore base with a
 * three-column filter, an identity URI builder, the table URI and "_id" as the key column. The
 * support check has two gates in order. First, the content resolver must report that the inherited
 * URI exists; only then is an insert of "_id" probed.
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

public class LgeMessagingDeleteSmsRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingDeleteSms;

    /**
     * Columns passed to IncludePropertyFilter, with "contentID" kept in its camel-case spelling.
     */
    private static final String[] LGE_MESSAGING_DELETE_SMS_RESTORE_PROPERTIES = {
        "_id",
        "contentID",
        "type"
    };
    
    @Inject
    public LgeMessagingDeleteSmsRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_DELETE_SMS_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.DeleteSms.CONTENT_URI),
              LgeMessaging.DeleteSms.CONTENT_URI,
              "_id");
    }
    
    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }
      
        //if URI does not exist on the device this should not be supported
        if (!contentResolver.uriExists(this.contentUri)) {
        	return false;
        }
        
        return new ContentInsertSupported(getContentResolver(), LgeMessaging.DeleteSms.CONTENT_URI)
                .withValue("_id", 10001L)
                .isSupported();
    }
}
