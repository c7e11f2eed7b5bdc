/*
 * Restores rows of the LgeMessaging attachment table during an SMS-category restore. It does this
 * by handing the shared content restore base a column filter, an identity URI builder, the table
 * URI and "_id" as the key column. This subclass adds only the support check, which writes a debug
 * log line and then probes whether an insert carrying "_id" and "saved_attach_file" is accepted at
 * the attachment URI.
 */
package com.belvirix.backup.provider.restore.lge.messaging;

import android.util.Log;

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

public class LgeMessagingAttachRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgeMessagingAttach;

    /**
     * Column names passed to IncludePropertyFilter for this table, so adding or removing a name
     * here changes only what that filter receives.
     */
    private static final String[] LGE_MESSAGING_ATTACH_RESTORE_PROPERTIES = {
        "_id",
        "attach_file_length",
        "attach_file_pos",
        "attach_file_thumbnail",
        "builtin",
        "content_category",
        "content_download_status",
        "content_filename",
        "content_id",
        "content_svc_code",
        "content_type",
        "mms_id",
        "removable",
        "saved_attach_file"
    };   
    
    @Inject
    public LgeMessagingAttachRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        // Passes Category.Sms and ENTRY_ID, gives the same CONTENT_URI both to IdentityUriBuilder
        // and as the content URI argument, and names "_id" as the key column.
        super(Category.Sms,
              ENTRY_ID,
              contentResolver,
              contentUriMap,
              new IncludePropertyFilter(LGE_MESSAGING_ATTACH_RESTORE_PROPERTIES),
              new IdentityUriBuilder(LgeMessaging.Attach.CONTENT_URI),
              LgeMessaging.Attach.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader currentEntry) {
        // Throws IllegalStateException when the inherited contentUri is null, before any logging
        // or probe runs.
        if(this.contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }
        
        Log.d("LgeMessagingAttach", "isSupported");

        // The index and currentEntry arguments are not used, so the answer comes only from this
        // ContentInsertSupported probe, which sets both columns to 10001.
        return new ContentInsertSupported(getContentResolver(), LgeMessaging.Attach.CONTENT_URI)
                .withValue("_id", 10001L)
                .withValue("saved_attach_file", 10001L)
                .isSupported();
    }
}
