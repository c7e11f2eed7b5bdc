/*
 * Restores legacy browser bookmarks into Browser.BOOKMARKS_URI, keeping only the listed columns,
 * and declares itself unsupported on SDK levels above Gingerbread MR1. It probes the device with
 * test inserts to learn whether the Samsung folder table and the user_entered column are accepted,
 * and caches the answers in two Boolean fields. Without Samsung folder support, rows go to the
 * base unchanged, or with folder-related columns stripped when extended fields are missing too.
 * With Samsung support, preRestore loads the folder map captured by
 * SamsungBookmarkFoldersRestoreProvider. onContentValues then inserts bookmarks that belong to
 * known folders itself, recreating each old folder once and remembering its new id, and returns
 * Skip so the base does not insert them again.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.Bookmark;
import com.belvirix.android.content.BookmarkFolder;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SamsungBrowser;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class BookmarksRestoreProvider extends ContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(BookmarksRestoreProvider.class.getName());
	
    /**
     * Whitelist handed to IncludePropertyFilter. Columns not listed here are dropped from restored
     * rows.
     */
    private static final String[] BOOKMARKS_RESTORE_PROPERTIES = {
        "_id",            	        
        "created",
        "date",           	     
        "favicon",
        "title",
        "url",
        "visits",                	        
        "bookmark",
        "description",
        "thumbnail", 
        "touch_icon",
        "user_entered",         	        
        "folder", 	        
        "readonly", 	        
        "modified",
        "modified_time"
    };
    
    public static final EntryType ENTRY_ID = EntryType.Bookmarks;
    
    /**
     * Null means the device has not been probed yet. onContentValues probes lazily, while
     * preRestore always re-probes the Samsung case.
     */
    Boolean deviceSupportsSamsungBrowserFields = null;
    Boolean deviceSupportsExtendedBrowserFields = null;

    /**
     * Entry version of the item currently being restored, taken from its header in restoreItem.
     */
    private short Version;
        
    /**
     * Old folder id to folder as captured from the backup. It is set only when Samsung folder
     * fields are supported, and is never null after preRestore in that case.
     */
    private Map<Long, BookmarkFolder> oldFolderMap;
    
    /**
     * Old folder id to the id of the folder recreated during this restore, so later bookmarks from
     * the same old folder reuse it instead of creating another copy.
     */
    private Map<Long, Long> idMap;
    
    @Inject
    public BookmarksRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
        		
        super(
        		Category.Bookmarks, 
        		ENTRY_ID, 
        		contactResolver,
        		uriMap,
        		new IncludePropertyFilter(BOOKMARKS_RESTORE_PROPERTIES),
        		new IdentityUriBuilder(Browser.BOOKMARKS_URI), 
        		Browser.BOOKMARKS_URI,
        		"_id");
    }
    
    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        boolean isSupported;

        // SDK level 11 and above returns false without consulting the base class.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            logger.info("Legacy Bookmark provider not supported after Gingerbread");

            isSupported = false;
        } else {
            isSupported = super.isSupported(index, imageEntryHeader);
        }

        return isSupported;
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues values) {
    	// A Skip from the base class wins over everything below.
    	if(super.onContentValues(values) == ContentValuesResult.Skip) {
    		return ContentValuesResult.Skip;
    	}
    	
    	if(deviceSupportsSamsungBrowserFields == null) {
    		deviceSupportsSamsungBrowserFields = supportsSamsungBrowserFields();
    		
    		logger.fine("Samsung browser fields supported: " + deviceSupportsSamsungBrowserFields);
    	}
    	
    	if(deviceSupportsExtendedBrowserFields == null) {
    		deviceSupportsExtendedBrowserFields = supportsExtendedBrowserFields();
    		
    		logger.fine("Extended browser fields supported: " + deviceSupportsExtendedBrowserFields);
    	}
    	
    	// Example: a device with neither Samsung nor user_entered support loses folder, thumbnail,
    	// user_entered and touch_icon, and the base then inserts the row.
    	if(deviceSupportsSamsungBrowserFields == false) {
    		if(deviceSupportsExtendedBrowserFields == false) {
	    		values.remove("folder");
	        	values.remove("thumbnail");
	        	values.remove("user_entered");
	        	values.remove("touch_icon");    		    		
    		}    		
    		
    		return ContentValuesResult.Process;
    	}

//===============================
// If restoring from newer backup this will have to be enhanced, but for now we assume just one level
//===============================
    	String oldFolderId = values.getAsString("folder");
    	
    	long folderId;
    	
    	if(oldFolderId == null) {
    		folderId = Long.parseLong("0");
    	} else {
    		folderId = Long.parseLong(oldFolderId);
    	}
    	
    	// The bookmark column is expected to be present, because the comparison below unboxes it.
    	Integer isBookmark = values.getAsInteger("bookmark");
    	
    	// && binds tighter than ||. History rows (bookmark 0) and bookmarks whose non-zero folder
    	// is absent from oldFolderMap go to the base unchanged. Example: folder 7 with no entry in
    	// the map is processed with folder 7 kept.
    	if(isBookmark == 0 || oldFolderMap.containsKey( folderId ) == false && String.valueOf(folderId).equals("0") == false) {	
    		return ContentValuesResult.Process;
    	}
    	
    	//if is a bookmark and is in a folder we might want to clean up.
    	//===============================
    	// If folder id still is null we have no folder as parent
    	//===============================
    	if(TextUtils.isEmpty(oldFolderId) || oldFolderId.equals("0")) {
    		// Only null or "0" reach here. The test holds just for null, which gets an explicit
    		// folder of "0", while "0" passes through as it is.
    		if(oldFolderId == null || oldFolderId.equals("0") == false) {
        		logger.finest("FolderId not found " + oldFolderId);
        		
        		if(deviceSupportsSamsungBrowserFields) {
        			values.put("folder", "0");
        		}
    		}
    		
    		return ContentValuesResult.Process;    		
    	}
    	
    	logBookmark(values);
    	
    	//===============================
    	// Add or find existing folder, add or update bookmark
    	//===============================
    	boolean recreateFolder = false;
    	
    	// Example: the first bookmark from old folder 12 has no idMap entry, so it is inserted
    	// without a folder. Folder 12 is then cloned, inserted, the bookmark is moved into it, and
    	// 12 maps to the new id. Later bookmarks from folder 12 get that id directly.
    	if(idMap.containsKey(folderId)) {    		
    		values.put("folder", idMap.get(folderId));
    	} else {
    		recreateFolder = true;        		
    		values.remove("folder");        		
    	}
    	
    	// Dropping _id lets the provider assign a fresh id instead of reusing the backed-up one.
    	values.remove("_id");
    	
    	//Bookmark is added or updated to new Id
    	Uri bookamrkUri = contentResolver.insert(Browser.BOOKMARKS_URI, values);
    	
    	logger.finest("Added new bookmark " + bookamrkUri);
    	
    	if(recreateFolder) {
    		BookmarkFolder oldFolder = oldFolderMap.get(folderId);
    		
    		BookmarkFolder newFolder;
			try {
				// Cloning leaves the entry in oldFolderMap untouched. Clearing the content URI
				// detaches the copy from the backed-up row before updateOrInsert writes it.
				newFolder = (BookmarkFolder) oldFolder.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException("Clone must be suppored");
			}
    		
    		newFolder.setContentUri(null);
    		newFolder.updateOrInsert(contentResolver);
    		    		
    		logger.finest("Recreated new folder on  " + newFolder.getContentUri());
    		
    		Bookmark bookMarkInNewFolder = new Bookmark(bookamrkUri);    		
    		bookMarkInNewFolder.updateFolder(newFolder, contentResolver);
    			
    		//Map old _id to new _id list of new ids.
    		idMap.put(folderId, newFolder.getId());        		        		
    	} else {
    		logger.finest("Folder already existed");
    	}
    	
    	// The row was already inserted above, so returning Process would make the base insert it a
    	// second time.
    	return ContentValuesResult.Skip;
    }
    
    private void logBookmark(ContentValues values) {
    	String message = "Restore Bookmark " + values.getAsLong("_id") + "["; 
    	
    	message += "title=" + values.getAsString("title");
    	message += ", folder=" + values.getAsLong("folder");
    	message += ", bookmark=" + values.getAsInteger("bookmark");
    	message += ", url=" + values.getAsString("url") + "]";
    	
    	logger.finest(message);
    }
    
    @Override
    public void restoreItem(EntryHeader header, IImageReader imageReader) throws Exception {
        // The Samsung check below unboxes deviceSupportsSamsungBrowserFields, so preRestore must
        // have run first to set it.
        Version = header.getEntryVersion();

        if(deviceSupportsSamsungBrowserFields) {
            
            BookmarkFolder.logFolders(contentResolver);
            
            super.restoreItem(header, imageReader);
            
            logger.finest("Dump after item restored");
            BookmarkFolder.logFolders(contentResolver);
        }
        else {    
            super.restoreItem(header, imageReader);
        }
    }
    
    @Override
    public void preRestore(ProviderContext providerContext) {
    	// Always re-probed here, so each restore run reflects the current device.
    	deviceSupportsSamsungBrowserFields = supportsSamsungBrowserFields();
    	
    	if(deviceSupportsSamsungBrowserFields) {
    		BookmarkFolder.logFolders(contentResolver);
	    	// The base preRestore runs between two folder dumps, so the log shows the folders
	    	// before and after it.
	    	super.preRestore(providerContext);	    	
	    	
	    	logger.finest("Delete of bookmarks done");
    		BookmarkFolder.logFolders(contentResolver);    		    	
	    	// Null when no folders were restored. It is replaced by an empty map so that
	    	// containsKey in onContentValues works.
	    	oldFolderMap = SamsungBookmarkFoldersRestoreProvider.getRestoredFolders();
	    	
	    	if(oldFolderMap != null) {
	    		logger.finest("Old Folder Map: ");
		    	for(BookmarkFolder folder : oldFolderMap.values()) {
		    		logger.finest(folder.toString());
		    	}
	    	} else {
	    		oldFolderMap = new HashMap<Long, BookmarkFolder>();
	    	}
	    	
	    	// A fresh idMap per restore run keeps folder ids from earlier runs out of this one.
	    	idMap = new HashMap<Long, Long>();
    	} else {
        	super.preRestore(providerContext);    		
    	}
    }

    private Boolean supportsSamsungBrowserFields() {
        // Probes support with a test insert of a title into the Samsung folder URI.
        ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), SamsungBrowser.Folder.CONTENT_URI)
        .withValue("title", "test");

        return contentInsertSupported.isSupported();      
    }

    private Boolean supportsExtendedBrowserFields() {
        // Probes whether the bookmarks table accepts the user_entered column.
        ContentInsertSupported contentInsertSupported = new ContentInsertSupported(getContentResolver(), Browser.BOOKMARKS_URI)
        .withValue("user_entered", "1");

        return contentInsertSupported.isSupported();      
    }

}
