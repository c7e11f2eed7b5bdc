/*
 * Finds which alarm content provider on the device answers queries by probing a fixed list of URIs
 * in order. The first one that returns a cursor is cached in a static field for later calls. The
 * remaining constants name the alarm table's directories and columns.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class Alarms {
	private static final Logger logger = Logger.getLogger(Alarms.class.getName());
	
	public static final String AUTHORITY1 = "com.android.alarmclock";
	public static final String AUTHORITY2 = "com.android.deskclock";
	private static final String AUTHORITY3 = "com.htc.android.alarmclock";
	private static final String AUTHORITY4 = "com.samsung.sec.android.clockpackage";
	private static final String AUTHORITY5 = "com.lge.alarm.ALProvider";
	private static final String AUTHORITY6 = "com.lge.clock.alarm.ALProvider";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/alarm");
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/alarm");
	private static final Uri CONTENT_URI3 = Uri.parse("content://" + AUTHORITY3 + "/alarm");
	private static final Uri CONTENT_URI4 = Uri.parse("content://" + AUTHORITY4 + "/alarm");
	private static final Uri CONTENT_URI5 = Uri.parse("content://" + AUTHORITY5 + "/alarms");
	private static final Uri CONTENT_URI6 = Uri.parse("content://" + AUTHORITY6 + "/alarms");
	/**
	 * Array order sets probe priority, so the two stock authorities are tried first.
	 */
	private static final Uri[] CONTENT_URIS = new Uri[] {CONTENT_URI1, CONTENT_URI2, CONTENT_URI3, CONTENT_URI4, CONTENT_URI5, CONTENT_URI6};
	
	/**
	 * Null until a probe succeeds; after that it is shared by all callers in the process.
	 */
	private static Uri CONTENT_URI = null;

	public static final String CONTENT_DIRECTORY = "alarm";

	/**
	 * The last two URIs end in this plural form, while the first four use CONTENT_DIRECTORY.
	 */
	public static final String CONTENT_DIRECTORY_WITH_S = "alarms";
	
	public static final String ALERT = "alert";

	/**
	 * Returns the first alarm URI that can be queried, caching it on success.
	 * Falls back to the default alarm clock URI when none responds.
	 */
	public static Uri getContentUri(IContentResolver contentResolver) {
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		for (Uri contentUri: CONTENT_URIS) {
			try {
				// The cursor is opened only to test the URI and is closed at once.
				Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
				// A null cursor is not cached, and the loop moves on to the next URI.
				if (cursor != null) {
					cursor.close();
					CONTENT_URI = contentUri;
					return CONTENT_URI;
				}
			} catch (IllegalArgumentException e) {
				// Try the next URI
				continue;
			} catch (UnsupportedOperationException e) {
				// Try the next URI
				continue;
			} catch (SecurityException e) {
				// Only a SecurityException is logged; the other two exceptions are skipped
				// silently.
				logger.log(Level.SEVERE, "Error while querying URI: " + contentUri.toString(), e);
				continue;
			}
		}
		logger.finest("#################### Error while querying URI: ");
		// The fallback is not cached, so the next call probes every URI again.
		return CONTENT_URI1;
	}
	public static final String _ID = "_id";
	public static final String HOUR = "hour";
	public static final String MINUTES = "minutes";
	public static final String ALARM_TIME = "alarmtime";
	public static final String ENABLED = "enabled";
	public static final String VIBRATE = "vibrate";
	public static final String MESSAGE = "message";
	public static final String DAYS_OF_WEEK = "daysofweek";
	public static final String SNOOZED = "snoozed";
	public static final String RINGTONE_FILENAME = "alarm_ringtone_filename";
}
