/*
 * Names the columns of the event attendees table and resolves its provider authority.
 * getContentUri queries each candidate in order and stores the first that returns a cursor in a
 * static field shared process-wide. If none answers, it returns the first candidate without
 * storing it.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class CalendarAttendees {	
	
	private static final String AUTHORITY1 = "calendar";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/attendees");
	private static final String AUTHORITY2 = "com.android.calendar";
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/attendees");
	private static final Uri[] CONTENT_URIS = { CONTENT_URI1, CONTENT_URI2 };
	private static Uri CONTENT_URI = null;

	public static final String _ID = "_id";
	
	public static final String EVENT_ID = "event_id";
	public static final String ATTENDEE_NAME = "attendeeName";
	public static final String ATTENDEE_EMAIL = "attendeeEmail";
	public static final String ATTENDEE_RELATIONSHIP = "attendeeRelationship";
	public static final String ATTENDEE_TYPE = "attendeeType";
	public static final String ATTENDEE_STATUS = "attendeeStatus";
	
	public static final String CONTENT_DIRECTORY = "attendees";
	
	// Probes each known authority and caches the first one that answers a query
	public static Uri getContentUri(IContentResolver contentResolver) {
		// After one successful probe this returns at once with no query.
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		// Probe order follows CONTENT_URIS, so "calendar" is preferred over
		// "com.android.calendar".
		for (Uri candidate : CONTENT_URIS) {
			Cursor cursor = null;
			// Argument, unsupported-operation and SQLite errors from a candidate are swallowed,
			// and the loop moves on.
			try {
				// Asks for all columns and rows, but only the presence of a cursor is checked.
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
				// Closing here covers both the early return and a failed candidate.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Left out of the cache, so a later call probes both authorities again.
		return CONTENT_URI1;
	}	
	
}
