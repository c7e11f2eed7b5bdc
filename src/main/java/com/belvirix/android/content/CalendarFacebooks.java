/*
 * Names the event id and photo columns of this calendar table and resolves its provider authority.
 * getContentUri caches the first candidate URI whose query returns a cursor in a static field
 * shared by all callers. When none does, it returns the first candidate without caching, so
 * probing happens again next time.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class CalendarFacebooks {	
	
	private static final String AUTHORITY1 = "calendar";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/facebooks");
	private static final String AUTHORITY2 = "com.android.calendar";
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/facebooks");
	private static final Uri[] CONTENT_URIS = { CONTENT_URI1, CONTENT_URI2 };
	private static Uri CONTENT_URI = null;

	public static final String _ID = "_id";
	
	public static final String EVENT_ID = "event_id";
	public static final String PHOTO = "photo";
	
	public static final String CONTENT_DIRECTORY = "facebooks";
	
	// Probes each known authority and caches the first one that answers a query
	public static Uri getContentUri(IContentResolver contentResolver) {
		// A successful earlier probe makes every later call return here.
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		// Probes in array order, preferring the "calendar" authority.
		for (Uri candidate : CONTENT_URIS) {
			Cursor cursor = null;
			// Errors from a candidate that is absent or refuses the query are ignored so the next
			// one is tried.
			try {
				// Only a non-null cursor is checked; no row is read.
				cursor = contentResolver.query(candidate, null, null, null, null);
				if (cursor != null) {
					CONTENT_URI = candidate;
					return CONTENT_URI;
				}
			}
			catch (IllegalArgumentException e) { } // Ignore
			catch (UnsupportedOperationException e) {  } // Ignore
			catch (SQLiteException e) { } // Ignore
			finally {
				// Closes the cursor on every path out of the try.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Uncached fallback, so the next call retries both authorities.
		return CONTENT_URI1;
	}	
	
}
