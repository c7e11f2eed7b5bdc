/*
 * Backs up browser bookmarks and saved searches through the content backup base under the
 * Bookmarks category. Each of two content URIs is read into its own entry type, and no placeholder
 * entry is created.
 */
package com.belvirix.backup.provider.backup;

import android.provider.Browser;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import java.util.logging.Logger;

public class BookmarksBackupProvider extends ContentBackupProviderBase {
    private static Logger logger = Logger.getLogger(BookmarksBackupProvider.class.getSimpleName());

	public static final EntryType ENTRY_ID = EntryType.Bookmarks;

	/**
	 * Bookmark rows are filtered so that only rows with a nonzero bookmark or date column are
	 * kept; search rows are read without a selection.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
			new ContentUriBackupDefinition(Browser.BOOKMARKS_URI,
					EntryType.Bookmarks, QueryBuilder.create().withSelection("bookmark<> 0 OR date<> 0")),
			new ContentUriBackupDefinition(Browser.SEARCHES_URI,
					EntryType.BookmarksSearches),
			};
	
	@Inject
	public BookmarksBackupProvider(final IContentResolver contentResolver) {
        super(Category.Bookmarks,
                ENTRY_ID,
                contentResolver,
                CONTENT_URI_ENTRY_TYPE_MAP);

		//No placeholder entry is created for Bookmarks/Searches
		this.setCreatePlaceholderEntry(false);
	}


}
