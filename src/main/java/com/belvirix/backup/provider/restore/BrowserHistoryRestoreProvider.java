/*
 * Restores browser history rows into the BrowserContract History table under the Bookmarks
 * category. It passes through only the seven listed columns and names _id as the id property to
 * the base. All restore behaviour comes from ContentRestoreProviderBase.
 */
package com.belvirix.backup.provider.restore;

import com.google.inject.Inject;
import com.belvirix.android.content.BrowserContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class BrowserHistoryRestoreProvider extends ContentRestoreProviderBase {
    /**
     * Columns kept from each backed-up history row. IncludePropertyFilter drops the rest.
     */
    private static final String[] BOOKMARKS_RESTORE_PROPERTIES = {
        "_id",
        "created",
        "date",
        "title",
        "url",
        "user_entered",
        "visits"
    };
    
    public static final EntryType ENTRY_ID = EntryType.BrowserHistory;
    
    @Inject
    public BrowserHistoryRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
        		
        super(
        		Category.Bookmarks, 
        		ENTRY_ID, 
        		contactResolver,
        		uriMap,
        		new IncludePropertyFilter(BOOKMARKS_RESTORE_PROPERTIES),
        		new IdentityUriBuilder(BrowserContract.History.CONTENT_URI), 
        		BrowserContract.History.CONTENT_URI,
        		"_id");
    }
}
