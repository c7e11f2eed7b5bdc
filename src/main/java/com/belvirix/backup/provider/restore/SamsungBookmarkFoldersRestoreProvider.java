/*
 * Reads backed-up bookmark folder entries but inserts none of them. Each row that the base class
 * does not skip becomes a BookmarkFolder kept in a static map keyed by folder id, and
 * onContentValues always returns Skip. preRestore must run before any item, because it creates the
 * map. Other code reads the collected folders through getRestoredFolders.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.BookmarkFolder;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SamsungBrowser;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;

import java.util.HashMap;
import java.util.Map;

public class SamsungBookmarkFoldersRestoreProvider extends ContentRestoreProviderBase {
	private static final String[] BOOKMARKS_RESTORE_PROPERTIES = new String[] { "_id",
		   "created", "position", "title" };

	  public static final EntryType ENTRY_ID = EntryType.SamsungBrowserFolders;
	/**
	 * Static, so it is shared by all instances. It is null until preRestore runs and is replaced
	 * with an empty map on each restore.
	 */
	private static Map<Long,BookmarkFolder> folders;
	private final IContentResolver contentResolver;

	@Inject
	public SamsungBookmarkFoldersRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap) {
		super(Category.Bookmarks, ENTRY_ID, contentResolver, uriMap,
			    new IncludePropertyFilter(BOOKMARKS_RESTORE_PROPERTIES),
			    new IdentityUriBuilder(SamsungBrowser.Folder.CONTENT_URI), SamsungBrowser.Folder.CONTENT_URI, "_id");
		this.contentResolver = contentResolver;
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader entryReader) throws Exception {
		super.restoreItem(entryHeader, entryReader);
		// Logs the current folders after every item, for tracing.
		BookmarkFolder.logFolders(this.contentResolver);
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues values) {

		ContentValuesResult contentValuesResult = super.onContentValues(values);
		// Rows the base rejects are dropped before a folder is built.
		if(contentValuesResult == ContentValuesResult.Skip)
			return ContentValuesResult.Skip;

		// oldId comes from the base class and must parse as a long, or Long.parseLong throws
		// NumberFormatException.
		BookmarkFolder folder = BookmarkFolder.createFromData(Long.parseLong(this.oldId), values.getAsString("title")
													,values.getAsLong("created")
													,values.getAsInteger("position")
													);
		// A repeated folder id replaces the earlier entry.
		folders.put(folder.getId(), folder);
		// Always Skip, so folders are collected for later use instead of being inserted here.
		return ContentValuesResult.Skip;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		super.preRestore(providerContext);
		folders = new HashMap<Long,BookmarkFolder>();
	}

	public static Map<Long, BookmarkFolder> getRestoredFolders(){
		return folders;
	}
	
	
}
