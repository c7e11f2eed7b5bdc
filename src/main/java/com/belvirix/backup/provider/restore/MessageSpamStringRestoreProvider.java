/*
 * Restores SMS spam-string rows (_id, spam_string, spam_wildcardstring) into the SpamString
 * provider. preRestore deletes at that Uri before any backed-up row is inserted, and isSupported
 * passes only when both the message-provider check and the base class check agree.
 */
package com.belvirix.backup.provider.restore;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SpamString;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.ProviderUtils;

public class MessageSpamStringRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.MessageSpamString;
    
    private static final String[] SPAM_STRING_RESTORE_PROPERTIES =
        new String[] { "_id",
                       "spam_string",
                       "spam_wildcardstring" };

    private final Context context;

    @Inject
    public MessageSpamStringRestoreProvider(final Context context,
                                            final IContentResolver contactResolver,
                                            final IContentUriMap contentUriMap) {
        // Filed under the Sms category and written back through the SpamString content Uri, with
        // "_id" as the id column.
        super(Category.Sms,
              ENTRY_ID,
              contactResolver,
              contentUriMap,
              new IncludePropertyFilter(SPAM_STRING_RESTORE_PROPERTIES),
              new IdentityUriBuilder(SpamString.CONTENT_URI),
              SpamString.CONTENT_URI,
              "_id");
        this.context = context;
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        // delete is given only the table Uri, with no selection.
        getContentResolver().delete(SpamString.CONTENT_URI);
    }
    
	@Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// The && short-circuits, so the base class check runs only when ProviderUtils reports a
		// message restore is required.
		return ProviderUtils.isMessageProviderRestoreRequired(context, index, imageEntryHeader, getCategory()) &&
			   super.isSupported(index, imageEntryHeader);
    }
}
