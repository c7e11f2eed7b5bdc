/*
 * Restores entries of the legacy bookmarks entry type into the newer BrowserContract tables. Rows
 * flagged as bookmarks go through the base with the property map applied: listed columns copied,
 * modified_time renamed to modified, and history-only columns removed. Each such row also advances
 * the category's progress count. Every other row is written straight to the History table as
 * selected columns and skipped for the base. isSupported stores the Index used for progress, so it
 * must run before any row reaches onContentValues.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.BrowserContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.PropertyMapDefinition;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;

public class BookmarksToBrowserBookmarksMigratingRestoreProvider extends MigratingContentRestoreProviderBase {    
    
    /**
     * Property map applied to bookmark rows. Identity entries copy a column as is, the rename maps
     * modified_time to modified, and the removals drop history-only fields.
     */
    private static final PropertyMapDefinition.PropertyMapAction[] MAP_ACTIONS = new PropertyMapDefinition.PropertyMapAction[] {
        PropertyMapDefinition.newIdentityPropertyMap("title"),
        PropertyMapDefinition.newIdentityPropertyMap("url"),        
        PropertyMapDefinition.newIdentityPropertyMap("created"),
        PropertyMapDefinition.newIdentityPropertyMap("touch_icon"),
        PropertyMapDefinition.newIdentityPropertyMap("readonly"),        	
        PropertyMapDefinition.newIdentityPropertyMap("thumbnail"),
        PropertyMapDefinition.newIdentityPropertyMap("favicon"),
        PropertyMapDefinition.newRenamePropertyMap("modified_time", "modified"),
        PropertyMapDefinition.newRemovePropertyMap("visits"),
        PropertyMapDefinition.newRemovePropertyMap("date"),
        PropertyMapDefinition.newRemovePropertyMap("description"),
        PropertyMapDefinition.newRemovePropertyMap("bookmark"),
        PropertyMapDefinition.newRemovePropertyMap("user_entered"),
    };
  
    private Index index;
    
    @Inject
    public BookmarksToBrowserBookmarksMigratingRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap) {
		super(Category.Bookmarks, 
				BookmarksRestoreProvider.ENTRY_ID, 
				contentResolver,
				uriMap,
				new PropertyMapDefinition(MAP_ACTIONS), 
				new IdentityUriBuilder(BrowserContract.Bookmarks.CONTENT_URI), 
				BrowserContract.Bookmarks.CONTENT_URI,
				"_id");
	}
    
    @Override
    public ContentValuesResult onContentValues(ContentValues values) {
    	ContentValuesResult result;
    	
    	Integer isBookmark = values.getAsInteger("bookmark");
    	
    	// Unboxes the column, so it must be present. Any value other than 1, for example 0, is
    	// treated as a history row.
    	if (isBookmark != 1) {
    		restoreHistory(values);
    		result = ContentValuesResult.Skip;    		
    	} else {
    		index.getIndexItem(getCategory()).increaseProgressCount(1);
    		result = super.onContentValues(values);
    	}
    			
    	return result;
    }
    
    private void restoreHistory(ContentValues values) {
    	// Copies only these six columns, as strings, into a new row. Other columns such as favicon
    	// are not carried into history.
    	ContentValues newValues = new ContentValues();
    	
    	String userEntered = values.getAsString("user_entered");
    	String title = values.getAsString("title");
    	String created = values.getAsString("created");
    	String date = values.getAsString("date");
    	String visits = values.getAsString("visits");
    	String url = values.getAsString("url");
    	
    	newValues.put("user_entered", userEntered);
    	newValues.put("title", title);
    	newValues.put("created", created);
    	newValues.put("date", date);
    	newValues.put("visits", visits);
    	newValues.put("url", url);
    	
    	getContentResolver().insert(BrowserContract.History.CONTENT_URI, newValues);
    }
    
    @Override
    public void preRestore(ProviderContext providerContext) {
    	// Removes every bookmark that has a parent, so parentless rows are kept, and then empties
    	// history. The base preRestore is not called.
    	getContentResolver().delete(BrowserContract.Bookmarks.CONTENT_URI, 
    			"parent is not null", null);
    	
    	// Also delete existing history
    	getContentResolver().delete(BrowserContract.History.CONTENT_URI);
    }
    
    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
    	// Kept for onContentValues, which updates the progress count through it.
    	this.index = index;
    	
    	return super.isSupported(index, imageEntryHeader);
    }
	
}
