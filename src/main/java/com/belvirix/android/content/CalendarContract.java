package com.belvirix.android.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content URIs of the calendar provider (android.provider.CalendarContract, API 14 and later,
 * authority "com.android.calendar") for the tables that are backed up and restored.
 */
public class CalendarContract {

	public static final String AUTHORITY = "com.android.calendar";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final class Calendars {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "calendars");

		/**
		 * True when the provider already holds a calendar of this account name and type. A calendar
		 * with no account is told apart by no account, so it is never found.
		 */
		public static boolean calendarExistsForAccountNameAndType(ContentResolver resolver, String accountName, String accountType) {
			if (accountName == null || accountType == null)
				return false;
			Cursor cursor = resolver.query(CONTENT_URI, new String[] { "_id" },
					"account_name = ? AND account_type = ?", new String[] { accountName, accountType }, null);
			try {
				return cursor != null && cursor.getCount() > 0;
			} finally {
				CursorUtils.safeClose(cursor);
			}
		}

		/**
		 * The _id of the provider's first calendar of this account name and type, or null when it
		 * holds none.
		 */
		public static String getCalendarIdForAccountNameAndType(ContentResolver resolver, String accountName, String accountType) {
			Cursor cursor = resolver.query(CONTENT_URI, new String[] { "_id" },
					"account_name = ? AND account_type = ?", new String[] { accountName, accountType }, null);
			try {
				return CursorUtils.moveToFirst(cursor) ? cursor.getString(0) : null;
			} finally {
				CursorUtils.safeClose(cursor);
			}
		}

		/**
		 * True when the account type is one of the local (not synced) account types of LG devices,
		 * by the same case-insensitive list as SyncHelper.isKnownLGLocalAccountType, or when there
		 * is no account at all (a local calendar, which no sync brings back).
		 */
		public static boolean isLgLocalAccount(String accountType) {
			return accountType == null || SyncHelper.isKnownLGLocalAccountType(accountType);
		}
	}

	public static final class Events {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "events");
	}

	public static final class CalendarAlerts {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "calendar_alerts");
	}

	public static final class Attendees {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "attendees");
	}

	public static final class Reminders {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "reminders");
	}
}
