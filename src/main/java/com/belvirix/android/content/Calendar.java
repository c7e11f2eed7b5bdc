/*
 * Names the columns of the calendars table as string constants and works out which of two provider
 * authorities serves it. getContentUri probes the "calendar" authority, then
 * "com.android.calendar". It stores the first URI whose query gives back a cursor in a static
 * field shared by every caller in the process. If neither answers, it returns the first URI
 * without storing it, so the next call probes again.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class Calendar {
	
    private static final String AUTHORITY1 = "calendar";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/calendars");
    private static final String AUTHORITY2 = "com.android.calendar";
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/calendars");
	/**
	 * Array order is probe order. When both authorities answer, the first one wins.
	 */
	private static final Uri[] CONTENT_URIS = { CONTENT_URI1, CONTENT_URI2 };
	/**
	 * Static, so after one successful probe every later call returns this value without querying.
	 */
	private static Uri CONTENT_URI = null;
	
	public static final String _ID = "_id";

	public static final String _SYNC_VERSION = "_sync_version";
	public static final String _SYNC_LOCAL_ID = "_sync_local_id";
	public static final String _SYNC_ACCOUNT = "_sync_account";	
	public static final String _SYNC_ACCOUNT_TYPE = "_sync_account_type";
	
	public static final String _SYNC_DIRTY = "_sync_dirty";
	public static final String _SYNC_ID = "_sync_id";
	public static final String _SYNC_TIME = "_sync_time";
	public static final String _SYNC_MARK = "_sync_mark";

	public static final String DISPLAY_NAME = "displayName";
	public static final String DISPLAY_ORDER = "displayOrder";
	public static final String SYNC_SOURCE = "sync_source";
	public static final String ALERTS_RINGTONE = "alerts_ringtone";
	public static final String ALERTS_VIBRATE = "alerts_vibrate";
	public static final String SYNC_EVENTS = "sync_events";
	public static final String HIDDEN = "hidden";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String COLOR = "color";
	public static final String TIMEZONE = "timezone";
	public static final String SELECTED = "selected";
	public static final String ACCESS_LEVEL = "access_level";
	public static final String ORGANIZER_CAN_RESPOND = "organizerCanRespond";
	public static final String LOCATION = "location";
	public static final String HIDDEN_DECLINED = "hide_declined";

	public static final String REMINDER_TYPE = "reminder_type";
	public static final String REMINDER_DURATION = "reminder_duration";
	public static final String START_VIEW = "start_view";
	public static final String DETAILED_VIEW = "detailed_view";
	
	/**
	 * Same path segment as the one both candidate URIs end with.
	 */
	public static final String CONTENT_DIRECTORY = "calendars";
	
	// Probes each known authority and caches the first one that answers a query
	public static Uri getContentUri(IContentResolver contentResolver) {
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		for (Uri candidate : CONTENT_URIS) {
			Cursor cursor = null;
			// The catches below swallow errors from an authority that is missing or refuses the
			// query, so the loop goes on to the next candidate instead of failing.
			try {
				// All-null arguments ask for every column and row. No row is read: only a non-null
				// cursor counts as an answer.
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
				// Runs on the return path too, so the probe cursor never outlives this method.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return CONTENT_URI1;
	}	

}
