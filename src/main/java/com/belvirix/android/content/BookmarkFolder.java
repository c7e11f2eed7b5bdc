/*
 * Maps one row of a browser bookmark-folder content provider to an object holding its id, creation
 * time, position, title and row URI. Folders are built from cursor rows (getAll, createFromUri),
 * from plain values (createFromData and the public constructors), or left blank. A non-null
 * content URI means the folder is already stored: updateOrInsert then updates that URI, and
 * otherwise inserts and keeps the URI and id the provider returns. Bookmarks in the folder are
 * read lazily by getBookmarks, which needs a stored folder. The list is cached on the instance,
 * and only loadBookmarks replaces it.
 */
package com.belvirix.android.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.belvirix.util.ActionUnary;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class BookmarkFolder {
	private final static Logger logger = Logger.getLogger(BookmarkFolder.class.getName());
	
	/**
	 * Row id. It is set from a cursor, from the URI an insert returns, or by setId, and setId also
	 * rebuilds contentUri.
	 */
	private long id;
	private long created;
	private int position;
	private String title;
	/**
	 * Stays null until the folder is read from the provider, inserted, or given an id through
	 * setId. isCreated treats null as "not stored yet".
	 */
	private Uri contentUri;
    /**
     * Null until the first load. After that getBookmarks returns this same list without querying
     * again.
     */
    private ArrayList<Bookmark> bookmarks;

	/**
	 * Runs once per folder row through ContentUriUtils.forEach. The URI passed to the constructor
	 * is null, so each folder derives its own row URI from its _id.
	 */
	public static List<BookmarkFolder> getAll(IContentResolver contentResolver) {
		final ArrayList<BookmarkFolder> folders = new ArrayList<BookmarkFolder>();
		ContentUriUtils.forEach(contentResolver, SamsungBrowser.Folder.CONTENT_URI,
			new ActionUnary<Cursor>() {
				public void execute(Cursor cursor) {
					folders.add(new BookmarkFolder(null, cursor));
				}
			}
		);
		return folders;
	}
	
    /**
     * Gives null when the query yields no first row, otherwise a folder built from that first row
     * that keeps the given URI. The finally block closes the cursor on both paths.
     */
    public static BookmarkFolder createFromUri(IContentResolver contentResolver, Uri contentUri) {
    	Cursor cursor = null;
    	try {		
        	cursor = contentResolver.query(contentUri);
        	if (!CursorUtils.moveToFirst(cursor)) {
        		return null;
        	}
        	
        	return new BookmarkFolder(contentUri, cursor);
    	}
    	finally {
    		CursorUtils.safeClose(cursor);
    	}
    }    
	
	public static BookmarkFolder createFromData(long id, String title, long created, int position) {		
		return new BookmarkFolder(id, title, created, position);
	}
	
	public BookmarkFolder() {
	}
	
	/**
	 * Columns are read by name, so the cursor must contain _id, created, title and position.
	 * Example: with no URI given and _id 7, the row URI becomes the folder URI with the segment 7
	 * appended.
	 */
	protected BookmarkFolder(Uri contentUri, Cursor cursor) {
		id = CursorUtils.getIntValue(cursor, "_id");
		created = cursor.getLong(cursor.getColumnIndex("created"));
		title = CursorUtils.getStringValue(cursor, "title");
		position = CursorUtils.getIntValue(cursor, "position");
				
		if (contentUri != null) {
			setContentUri(contentUri);
		}
		else {
			setContentUri(ContentUris.withAppendedId(SamsungBrowser.Folder.CONTENT_URI, id));
		}
	}
	
	/**
	 * Leaves contentUri null, so isCreated is false even with an id, and updateOrInsert will
	 * insert. Call setId first to make it update the row with that id.
	 */
	public BookmarkFolder(long id, String title, long created, int position) {
		this.id = id;
		this.title = title;
		this.created = created;
		this.position = position;
	}
	
	/**
	 * The choice rests only on the content URI, not on whether id is non-zero.
	 */
	public void updateOrInsert(IContentResolver contentResolver) {
	    if (isCreated()) {
	        update(contentResolver);
	    }
	    else {
	        insert(contentResolver);
	    }
	}
	
	/**
	 * Sends only created, title and position, so the provider picks the id. parseId reads the last
	 * path segment of the returned URI, so a URI ending in /12 sets id to 12. After this,
	 * isCreated is true and the next updateOrInsert updates.
	 */
	private void insert(IContentResolver contentResolver) {
	    ContentValues values = new ContentValues(); 
        toContentValues(values);
        contentUri = contentResolver.insert(SamsungBrowser.Folder.CONTENT_URI, values);
        id = ContentUris.parseId(contentUri);
	}
	
	/**
	 * Writes the same three columns to the stored row URI. The id is left as it is.
	 */
	private void update(IContentResolver contentResolver) {
	    ContentValues values = new ContentValues(); 
        toContentValues(values);
        contentResolver.update(getContentUri(), values);	    
	}
	
    /**
     * An empty cached list also counts as loaded and is returned as is. Call loadBookmarks to read
     * the rows again.
     */
    public List<Bookmark> getBookmarks(IContentResolver contentResolver) {
        if (bookmarks != null) {
            return bookmarks;
        }
        
        loadBookmarks(contentResolver);
        return bookmarks;
    }
    
    /**
     * Throws unless a content URI is set. The list is assigned before the query so the callback
     * can add to it. It collects every row of the platform bookmarks URI whose folder column
     * equals this folder's id, each built with a null URI.
     */
    public void loadBookmarks(IContentResolver contentResolver) {
        if (!isCreated()) {
            throw new IllegalStateException("Cannot load bookmarks for a bookmark folder that does not exist");
        }
        
        bookmarks = new ArrayList<Bookmark>();
        ContentUriUtils.forEach(contentResolver, Browser.BOOKMARKS_URI, 
                "folder=?", new String[] { Long.toString(getId()) },
                new ActionUnary<Cursor>() {
                    public void execute(Cursor cursor) {
                        bookmarks.add(Bookmark.createFromCursor(null, cursor));
                    }
                });    
    }	
	
	/**
	 * The id and URI are left out on purpose: insert must let the provider assign the id, and
	 * update must not rewrite it.
	 */
	public void toContentValues(ContentValues values) {
		values.put("created", created);
		values.put("title", title);
		values.put("position", position);
	}
	
	/**
	 * ContentValues getters return null for a missing or unconvertible key. Unboxing that null
	 * into these primitive fields throws NullPointerException, so all three keys must be present
	 * and convertible.
	 */
	public void fromContentValues(ContentValues values) {
		created = values.getAsLong("created");
		title = values.getAsString("title");
		position = values.getAsInteger("position");
	}
	
	@Override
	public String toString() {
	    return "BookmarkFolder [id=" + id + 
	            ", created=" + created + 
	            ", position=" + position + 
	            ", title=" + title + "]";
	}
	
	/**
	 * Builds one FINEST message of the class name followed by every folder as "title(id), ".
	 * Example with folders Work id 3 and Home id 5: "BookmarkFolderFolders: Work(3), Home(5), ",
	 * trailing separator included.
	 */
	public static void logFolders(IContentResolver resolver) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Folders: ");
        
        ContentUriUtils.forEach(resolver, SamsungBrowser.Folder.CONTENT_URI, new ActionUnary<Cursor>() {
            public void execute(Cursor cursor) {
                sb.append(CursorUtils.getStringValue(cursor, "title"));
                sb.append("(" + CursorUtils.getLongValue(cursor, "_id") + ")" + ", ");
            }
        });

        logger.finest("BookmarkFolder" + sb.toString());
	}
	
	/**
	 * Queries the folder URI with the id appended and returns whether it has at least one row. The
	 * cursor is closed in finally whatever the outcome.
	 */
	public static boolean exists(IContentResolver contentResolver, long id) {
        Cursor cursor = null;
        try {
            Uri contentUri = ContentUris.withAppendedId(SamsungBrowser.Folder.CONTENT_URI, id);        
            cursor = contentResolver.query(contentUri);
            return cursor.moveToFirst();
        }
        finally {
            CursorUtils.safeClose(cursor);
        }
	}
	
    /**
     * Copies the four data fields and shares the same Uri object. The bookmarks cache is not
     * copied, so the copy queries again on its first getBookmarks.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BookmarkFolder clonedFolder = BookmarkFolder.createFromData(
                this.id, this.title, this.created, this.position);
        clonedFolder.setContentUri(this.getContentUri());
        return clonedFolder;
    }	
    
    public boolean isCreated() {
        return getContentUri() != null;
    }	
	
	public long getId() {
		return id;
	}

	/**
	 * Also rebuilds the row URI from the folder URI plus this id, so isCreated becomes true and
	 * later updates target that row.
	 */
	public void setId(long id) {
		this.id = id;
		this.contentUri = ContentUris.withAppendedId(SamsungBrowser.Folder.CONTENT_URI, id);
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Does not touch id, so update writes to this URI even when it names a different row than id.
	 */
	public void setContentUri(Uri contentUri) {
		this.contentUri = contentUri;
	}
	
	public Uri getContentUri() {
		return contentUri;	
	}
}
