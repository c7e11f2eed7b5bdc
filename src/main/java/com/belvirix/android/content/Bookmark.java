package com.belvirix.android.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

/**
 * Encapsulates a bookmark entry in the Android bookmark database
 * table.
 *
 */
public class Bookmark
{
  /**
   * Builds a bookmark from an open cursor.
   * @param contentResolver Unused.
   * @param cursor An open cursor on a row containing bookmark data.
   * @return Bookmark object.
   */
  public static Bookmark createFromCursor(Object contentResolver, Cursor cursor)
  {
    // The _id is read as an int and widened to long. For example, an _id of 42 gives BOOKMARKS_URI
    // followed by "/42".
    int id = CursorUtils.getIntValue(cursor, "_id");
    Uri uri = ContentUris.withAppendedId(Browser.BOOKMARKS_URI, id);

    return new Bookmark(uri);
  }

  /**
   * Builds a Bookmark object.
   * @param contentUri A content URI for accessing bookmarks.
   */
  public Bookmark(Uri contentUri)
  {
    this.contentUri = contentUri;
  }

  /**
   * Moves the bookmark into a folder.
   * @param folder The folder the bookmark is moved into.
   * @param contentResolver A content resolver for updating the data store.
   */
  public void updateFolder(BookmarkFolder folder, IContentResolver contentResolver)
  {
    ContentValues contentValues = new ContentValues();
    // Only the folder column is written.
    contentValues.put("folder", folder.getId());
    contentResolver.update(contentUri, contentValues);
  }

  /**
   * When built by createFromCursor, this URI points at one bookmark row.
   */
  private Uri contentUri;
}
