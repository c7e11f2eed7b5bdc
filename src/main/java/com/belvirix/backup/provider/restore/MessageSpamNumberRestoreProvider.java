/*
 * Restores SMS spam-number rows with only the _id and spam_number columns into the SpamNumber
 * provider. preRestore deletes at that Uri before any backed-up row is inserted, and isSupported
 * requires both the message-provider check and the base class check to pass.
 */
package com.belvirix.backup.provider.restore;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SpamNumber;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.ProviderUtils;

public class MessageSpamNumberRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.MessageSpamNumber;
    
    private static final String[] SPAM_NUMBER_RESTORE_PROPERTIES =
        new String[] { "_id",
                       "spam_number",
                     };

    private final Context context;

    @Inject
    public MessageSpamNumberRestoreProvider(final Context context,
                                            final IContentResolver contactResolver,
                                            final IContentUriMap contentUriMap) {
        // Filed under the Sms category and written back through the SpamNumber content Uri, with
        // "_id" as the id column.
        super(Category.Sms,
              ENTRY_ID,
              contactResolver,
              contentUriMap,
              new IncludePropertyFilter(SPAM_NUMBER_RESTORE_PROPERTIES),
              new IdentityUriBuilder(SpamNumber.CONTENT_URI),
              SpamNumber.CONTENT_URI,
              "_id");
        this.context = context;
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        // delete is given only the table Uri, with no selection.
        getContentResolver().delete(SpamNumber.CONTENT_URI);
    }
    
	@Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// The && short-circuits, so the base class check runs only when ProviderUtils reports a
		// message restore is required.
		return ProviderUtils.isMessageProviderRestoreRequired(context, index, imageEntryHeader, getCategory()) &&
			   super.isSupported(index, imageEntryHeader);
    }
}
