/*
 * Restores browser search history into Browser.SEARCHES_URI under the Bookmarks category. Each row
 * is trimmed to its id, search text and date, with the _ID column as key. All copying and
 * insertion is inherited from ContentRestoreProviderBase unchanged.
 */
package com.belvirix.backup.provider.restore;

import android.provider.Browser;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class SearchesRestoreProvider extends ContentRestoreProviderBase {

	private static final String[] SEARCHES_RESTORE_PROPERTIES = new String[] { Browser.SearchColumns._ID,
																			   Browser.SearchColumns.SEARCH,
																			   Browser.SearchColumns.DATE };
    
	public static final EntryType ENTRY_ID = EntryType.BookmarksSearches;
	
    @Inject
    public SearchesRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
        super(Category.Bookmarks, ENTRY_ID, contactResolver, uriMap,
			      new IncludePropertyFilter(SEARCHES_RESTORE_PROPERTIES),
			      new IdentityUriBuilder(Browser.SEARCHES_URI), Browser.SEARCHES_URI, Browser.SearchColumns._ID);
    }
}
