/*
 * Restores saved browser searches into the BrowserContract Searches table under the Bookmarks
 * category. It keeps only the id, date and search text, and names _id as the id property to the
 * base. All restore steps come from ContentRestoreProviderBase.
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

public class BrowserSearchesRestoreProvider extends ContentRestoreProviderBase {
    /**
     * Only these three columns survive IncludePropertyFilter.
     */
    private static final String[] BOOKMARKS_RESTORE_PROPERTIES = {        
        "_id",
        "date",
        "search"
    };
    
    public static final EntryType ENTRY_ID = EntryType.BrowserSearches;
    
    @Inject
    public BrowserSearchesRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
        		
        super(
        		Category.Bookmarks, 
        		ENTRY_ID, 
        		contactResolver,
        		uriMap,
        		new IncludePropertyFilter(BOOKMARKS_RESTORE_PROPERTIES),
        		new IdentityUriBuilder(BrowserContract.Searches.CONTENT_URI), 
        		BrowserContract.Searches.CONTENT_URI,
        		"_id");
    }
}
