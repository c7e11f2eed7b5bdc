/*
 * Backs up browser bookmarks, history and searches from the BrowserContract URIs under the
 * Bookmarks category, inspecting each row as it is written. buildIndex keeps the Index so that
 * onContainer can raise the category's progress count once for each real bookmark. onContainer is
 * registered as the container inspector when content backup begins. It returns false for a
 * bookmark row bound to both an account name and an account type, and returns true for every other
 * row.
 */
package com.belvirix.backup.provider.backup;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.BrowserContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContainerInspector;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.io.IOException;
import java.util.logging.Logger;

public class BrowserBackupProvider extends ContentBackupProviderBase implements IContainerInspector {
    private static final Logger logger = Logger.getLogger(BrowserBackupProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.Browser;

    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
            new ContentUriBackupDefinition(BrowserContract.Bookmarks.CONTENT_URI, EntryType.BrowserBookmarks),
            new ContentUriBackupDefinition(BrowserContract.History.CONTENT_URI, EntryType.BrowserHistory),
            new ContentUriBackupDefinition(BrowserContract.Searches.CONTENT_URI, EntryType.BrowserSearches), };

    /**
     * Set in buildIndex and dereferenced in onContainer, so buildIndex has to run before any
     * container reaches the inspector.
     */
    private Index index;

	@Inject
	public BrowserBackupProvider(final IContentResolver contentResolver) {
        super(Category.Bookmarks,
                ENTRY_ID,
                contentResolver,
                CONTENT_URI_ENTRY_TYPE_MAP);

		//No placeholder entry is created for Bookmarks/Searches
		this.setCreatePlaceholderEntry(false);
	}

    @Override
    public void buildIndex(Index index) throws Exception {
        // The Index is stored before delegating, so it is available to onContainer later.
        this.index = index;
        super.buildIndex(index);
    }

    @Override
    protected void onBeginContentBackup(ContentProviderBackup writer) {
        super.onBeginContentBackup(writer);

        // Registers this instance, so each container passes through onContainer, whose return
        // value decides whether the row is kept.
        writer.setContainerInspector(this);
    }

    @Override
    public boolean onContainer(BufferedContainer container, EntryType entryType) throws IOException, ImageFileFormatException {

        // Only bookmark rows are counted or filtered; history and search rows fall through to
        // true.
        if (entryType == EntryType.BrowserBookmarks) {
            boolean isBookmark = true;
            // A row with no folder property counts as a bookmark. A value of "0" also counts, "1"
            // does not, and a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            if (container.containsProperty("folder")) {
                String val = container.getProperty("folder").getStringValue();
                // folder = 0 means bookmark entry

                if (!(Integer.parseInt(val) == 0)) {
                    isBookmark = false;
                }
            }

            if (isBookmark) {
                // Progress is counted before the account check, so an account-bound bookmark still
                // raises the count even though it is then skipped.
                index.getIndexItem(getCategory()).increaseProgressCount(1);
            }

            if (container.containsProperty("account_name") &&
                    container.containsProperty("account_type")) {
                // entries bound to an account are skipped
                String accountName = container.getProperty("account_name").getStringValue();
                String accountType = container.getProperty("account_type").getStringValue();
                // Both values must be non-empty for the row to be skipped; if either is null or
                // empty, the row is kept.
                if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
                    logger.fine("Account name and type is set, skipping");
                    return false;
                }
            }
        }

        return true;
    }
}
