/*
 * Names the event id, minutes and method columns of the reminders table and works out which
 * provider authority serves it. getContentUri keeps the first candidate URI that returns a cursor
 * in a static field for all later calls. With no answering authority, it returns the first
 * candidate uncached, so the next call probes again.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class CalendarReminders {	

	private static final String AUTHORITY1 = "calendar";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/reminders");
	private static final String AUTHORITY2 = "com.android.calendar";
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/reminders");
	private static final Uri[] CONTENT_URIS = { CONTENT_URI1, CONTENT_URI2 };
	private static Uri CONTENT_URI = null;

	public static final String _ID = "_id";
	
	public static final String EVENT_ID = "event_id";
	public static final String MINUTES = "minutes";
	public static final String METHOD = "method";
	
	public static final String CONTENT_DIRECTORY = "reminders";
	
	// Probes each known authority and caches the first one that answers a query
	public static Uri getContentUri(IContentResolver contentResolver) {
		// Set only after a successful probe; from then on no query runs here.
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		// Array order decides preference: the "calendar" authority is tried first.
		for (Uri candidate : CONTENT_URIS) {
			Cursor cursor = null;
			// Errors thrown for an unknown or refusing authority are caught and ignored, so the
			// loop continues.
			try {
				// Everything is requested, but only whether a cursor comes back is tested.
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
				// Closes the probe cursor on the return path as well as on fall-through.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// The fallback stays uncached, so each call probes until an authority answers.
		return CONTENT_URI1;
	}	
	
}
