/*
 * Names the event id and map columns of this calendar table and resolves which provider authority
 * serves it. getContentUri stores the first candidate whose query returns a cursor in a
 * process-wide static field. When none does, it returns the first candidate without storing it, so
 * the probe runs again later.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class CalendarMaps {	
	
	private static final String AUTHORITY1 = "calendar";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/maps");
	private static final String AUTHORITY2 = "com.android.calendar";
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/maps");
	private static final Uri[] CONTENT_URIS = { CONTENT_URI1, CONTENT_URI2 };
	private static Uri CONTENT_URI = null;

	public static final String _ID = "_id";
	
	public static final String EVENT_ID = "event_id";
	public static final String MAP = "map";
	
	public static final String CONTENT_DIRECTORY = "maps";
	
	// Probes each known authority and caches the first one that answers a query
	public static Uri getContentUri(IContentResolver contentResolver) {
		// Skips probing once a candidate has answered.
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		// "calendar" is tried before "com.android.calendar".
		for (Uri candidate : CONTENT_URIS) {
			Cursor cursor = null;
			// Errors from an absent or refusing authority are swallowed and the next candidate is
			// tried.
			try {
				// The cursor's rows are never read; only its presence counts.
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
				// Closed whether the method returns or moves on.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Not cached, so later calls repeat the probe.
		return CONTENT_URI1;
	}	
	
}
