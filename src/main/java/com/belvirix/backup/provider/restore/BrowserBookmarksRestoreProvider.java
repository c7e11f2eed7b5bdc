/*
 * Restores bookmarks and bookmark folders into the BrowserContract bookmarks table, keeping only
 * the listed columns. preRestore deletes existing bookmarks that have a parent and no account.
 * onContentValues skips parentless rows and remaps each parent id through the URI map to the id
 * given to the restored parent. It also counts only real bookmarks, not folders, toward progress,
 * and skips rows bound to an account. isSupported stores the Index used for that count, so it must
 * run before any row reaches onContentValues.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.BrowserContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;

import java.util.logging.Logger;

public class BrowserBookmarksRestoreProvider extends ContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(BrowserBookmarksRestoreProvider.class.getName());
	
    private static final String[] BOOKMARKS_RESTORE_PROPERTIES = {
    	"_id",
    	"account_name", 
    	"account_type",
    	"created",
    	"deleted",
    	"dirty",
    	"favicon",
    	"folder",
    	"insert_after",
    	"modified",
    	"parent",
    	"position",
    	"sourceid",
    	"sync1",
    	"sync2",
    	"sync3",
    	"sync4",
    	"sync5",
    	"thumbnail",
    	"title",
    	"touch_icon",
    	"url",
    	"version"   
    };
    
    public static final EntryType ENTRY_ID = EntryType.BrowserBookmarks;
    
    private Index index;
    
    @Inject
    public BrowserBookmarksRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
        		
        super(
        		Category.Bookmarks, 
        		ENTRY_ID, 
        		contactResolver,
        		uriMap,
        		new IncludePropertyFilter(BOOKMARKS_RESTORE_PROPERTIES),
        		new IdentityUriBuilder(BrowserContract.Bookmarks.CONTENT_URI), 
        		BrowserContract.Bookmarks.CONTENT_URI,
        		"_id");
    }
    
    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {    	
    	this.index = index;
    	
    	return super.isSupported(index, imageEntryHeader);
    }
    
    @Override
    public void preRestore(ProviderContext providerContext) {
    	// Only rows with a parent and with both account columns null are deleted. The base
    	// preRestore is not called.
    	getContentResolver().delete(BrowserContract.Bookmarks.CONTENT_URI, 
    			"parent is not null and account_name is null and account_type is null", null);
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues values) {
    	if(super.onContentValues(values) == ContentValuesResult.Skip) {
    		logger.info("Skipping bookamrk restore");
    		return ContentValuesResult.Skip;
    	}
    	
    	String parentId = values.getAsString("parent");
    	
    	// A row with no parent is treated as a parent folder and is not restored.
    	if(TextUtils.isEmpty(parentId)) {
    		logger.info("Skipping restore of parent folder");
    		return ContentValuesResult.Skip;
    	}
    	
    	// Parent "1" is kept as is. Other parents are remapped when the URI map knows them.
    	// Example: parent 15 restored earlier as 42 becomes 42, while an unmapped parent keeps its
    	// old id.
    	if(parentId.equals("1") == false) {
	    	if(getUriMap().uriExists(BrowserContract.Bookmarks.CONTENT_URI, parentId)) {
	    		String newId = getUriMap().getNewId(BrowserContract.Bookmarks.CONTENT_URI, parentId);
	    		
	    		logger.fine("Updated PARENT from " + parentId + " to " + newId);
	    		
	    		values.put("parent", newId);
	    	}
    	}
    	
    	// The folder column must be present, since intValue is called on it. A value of 0 marks a
    	// bookmark, and anything else marks a folder.
    	boolean isBookmark = values.getAsInteger("folder").intValue() == 0;
    	
    	if(isBookmark) {
    		logger.fine("Item is bookmark increasing progress count");
    		// Progress is counted before the account check below, so an account-bound bookmark
    		// still counts even though it is skipped.
    		index.getIndexItem(getCategory()).increaseProgressCount(1);
    	} else {
    		logger.fine("Item is bookmark folder not increasing progress count");
    	}
    	
    	String accountName = values.getAsString("account_name");
    	String accountType = values.getAsString("account_type");    	
    	
    	// Both account name and type must be non-empty to skip. A row with only one of them set is
    	// restored.
    	if(TextUtils.isEmpty(accountName) == false && TextUtils.isEmpty(accountType) == false) {
    		logger.fine("Account name and type is set, skipping");
    		return ContentValuesResult.Skip;
    	}
    	
    	return ContentValuesResult.Process;
    }
}
