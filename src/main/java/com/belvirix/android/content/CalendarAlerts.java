/*
 * Names the columns of the calendar alerts table and picks which provider authority serves it.
 * getContentUri keeps the first answering URI in a static field for all later calls. It falls back
 * to the first authority without storing anything, so a failed probe is repeated on the next call.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class CalendarAlerts {	
	
	private static final String AUTHORITY1 = "calendar";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/calendar_alerts");
	private static final String AUTHORITY2 = "com.android.calendar";
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/calendar_alerts");
	private static final Uri[] CONTENT_URIS = { CONTENT_URI1, CONTENT_URI2 };
	private static Uri CONTENT_URI = null;
	
	public static final String _ID = "_id";

	public static final String EVENT_ID = "event_id";
	public static final String STATE = "state";
	public static final String ALARM_TIME = "alarmTime";
	public static final String MINUTES = "minutes";
	
	public static final String CREATION_TIME = "creationTime";
	public static final String RECEIVED_TIME = "receivedTime";
	public static final String NOTIFY_TIME = "notifyTime";
	
	public static final String BEGIN = "begin";
	public static final String END = "end";
	
	public static final String CONTENT_DIRECTORY = "calendar_alerts";
	
	// Probes each known authority and caches the first one that answers a query
	public static Uri getContentUri(IContentResolver contentResolver) {
		// Once set by a successful probe, this short-cut skips all querying for the rest of the
		// process.
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		// Candidates are tried in array order: the "calendar" authority first.
		for (Uri candidate : CONTENT_URIS) {
			Cursor cursor = null;
			// Errors from a missing or refusing authority are caught and ignored, so the next
			// candidate is tried.
			try {
				// Only whether a cursor comes back matters; its rows are never read.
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
				// Closes the probe cursor on both the success return and the fall-through.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// The fallback is not cached, so each call repeats the probe until one authority answers.
		return CONTENT_URI1;
	}	
	
}
