/*
 * Lists column names of the events table as string constants for callers building queries and
 * values, and resolves the URI of the table. getContentUri probes the candidate URIs in order and
 * caches the first that answers in a static field shared process-wide. When none answers, it
 * returns the first URI uncached, so the next call probes again. Column constants must match the
 * provider's names exactly as written, including case.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class CalendarEvent {	
	
	private static final String AUTHORITY1 = "calendar";
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/events");
	private static final String AUTHORITY2 = "com.android.calendar";
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/events");
	/**
	 * Public, unlike the candidate arrays in the sibling classes, so outside code can see both
	 * URIs and the order they are probed in.
	 */
	public static final Uri[] CONTENT_URIS = { CONTENT_URI1, CONTENT_URI2 };
	/**
	 * Null until a probe succeeds. After that, getContentUri returns it without querying.
	 */
	private static Uri CONTENT_URI = null;

	/* Base columns */
	public static final String _ID = "_id";
	
	/**
	 * Grouped with the base and sync columns. Every value here is a provider column name used as
	 * given.
	 */
	public static final String _SYNC_VERSION = "_sync_version";
	public static final String _SYNC_LOCAL_ID = "_sync_local_id";	
	public static final String _SYNC_ACCOUNT = "_sync_account";	
	public static final String _SYNC_ACCOUNT_TYPE = "_sync_account_type";
	
	/* Sync columns */
	public static final String _SYNC_DIRTY = "_sync_dirty";
	public static final String _SYNC_ID = "_sync_id";
	public static final String _SYNC_TIME = "_sync_time";
	
	public static final String SYNC_SOURCE = "sync_source";
	
	public static final String CALENDAR_ID = "calendar_id";
	public static final String ACCESS_LEVEL = "access_level";
	public static final String SELECTED = "selected";
	
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String EVENT_LOCATION = "eventLocation";
	public static final String COLOR = "color";
	
	public static final String DTSTART = "dtstart";
	public static final String DTEND = "dtend";
	public static final String EVENTTIMEZONE = "eventTimezone";
	public static final String DURATION = "duration";
	public static final String ALLDAY = "allDay";
	
	public static final String RRULE = "rrule";
	public static final String RDATE = "rdate";
	public static final String EXRULE = "exrule";
	public static final String EXDATE = "exdate";
	public static final String ORIGINAL_EVENT = "originalEvent";
	public static final String ORIGINALINSTANCETIME = "originalInstanceTime";
	public static final String ORIGINALALLDAY = "originalAllDay";
	
	public static final String HAS_ALARM = "hasAlarm";
	
	public static final String URL = "url";
	public static final String EVENTSTATUS = "eventStatus";
	public static final String GUESTSCANINVITEOTHERS = "guestsCanInviteOthers";
	public static final String GUESTSCANMODIFY = "guestsCanModify";
	public static final String GUESTSCANSEEGUESTS = "guestsCanSeeGuests";
	public static final String HTMLURI = "htmlUri";
	public static final String ICALGUID = "iCalGUID";
	public static final String ORGANIZER = "organizer";
	public static final String HASATTENDEEDATA = "hasAttendeeData";
	public static final String PARENTID = "parentID";
	public static final String LUNARRRULE = "lunarRrule";
	public static final String LASTDATE = "lastDate";
	public static final String ISLUNAR = "isLunar";
	public static final String ISSYNCING = "isSyncing";
	public static final String ISSYNCERROR = "isSyncError";
	/**
	 * The value is upper-case, unlike its lower camel-case neighbours. Queries must use it exactly
	 * as written.
	 */
	public static final String ISDELETED = "ISDELETED";
	public static final String SELFATTENDEESTATUS = "selfAttendeeStatus";
	public static final String ISNEW = "isNew";
	public static final String CONTACTEVENTTYPE = "contactEventType";
	/**
	 * Mixed case is kept exactly as given, since the column name is passed through as written.
	 */
	public static final String TZOFFSETFROMGMT = "tzOffsetfromGMT";
	
	public static final String ISPENDING = "isPending";

	public static final String OWNERACCOUNT = "ownerAccount";
	public static final String MODIFIED = "modified";
	public static final String MODIFIED_TIME = "modified_time";
	
	public static final String FACEBOOK_MEM_COUNT = "facebook_mem_count";
	public static final String FACEBOOK_POST_TIME = "facebook_post_time";
	public static final String FACEBOOK_EVENT_TYPE = "facebook_event_type";
	public static final String FACEBOOK_SERVICE_PROVIDER = "facebook_service_provider";
	public static final String FACEBOOK_HOSTNAME = "facebook_hostname";
	public static final String FACEBOOK_OWNER = "facebook_owner";
	public static final String FACEBOOK_PHOTO_URL = "facebook_photo_url";
	public static final String FACEBOOK_SCHEDULE_ID = "facebook_schedule_id";
	public static final String HASEXTENDEDPROPERTIES = "hasExtendedProperties";

	public static final String MEETINGUID = "meetingUID";
	public static final String TRANSPARENCY = "transparency";
	public static final String SENSITIVITY = "sensitivity";
	public static final String VISIBILITY = "visibility";
	public static final String TIMEZONE = "timezone";
	public static final String CATEGORY = "category";
	public static final String IMPORTANCE = "importance";
	public static final String DAYLIGHTBIAS = "daylightBias";
	public static final String COMMENTSURI = "commentsUri";
	public static final String DELETED = "deleted";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longtiude";
	
	public static final String MEETING_STATUS = "meeting_status";
	public static final String LAST_UPDATE_TIME = "last_update_time";
	public static final String NOTEISDIRTY = "noteIsDirty";
	public static final String INVITATIONS = "invitations";
	/**
	 * Another upper-case value, to be used as written.
	 */
	public static final String BUSY_STATUS = "BUSY_STATUS";
	
	public static final String CONTACT_ID = "contact_id";
	public static final String CONTACT_DATA_ID = "contact_data_id";
	public static final String CONTACT_ACCOUNT_TYPE = "contact_account_type";

	/**
	 * Matches the last path segment of both candidate URIs.
	 */
	public static final String CONTENT_DIRECTORY = "events";
	
	// Probes each known authority and caches the first one that answers a query
	public static Uri getContentUri(IContentResolver contentResolver) {
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		// "calendar" is tried before "com.android.calendar". The first that answers is kept even
		// if the other would also work.
		for (Uri candidate : CONTENT_URIS) {
			Cursor cursor = null;
			// Errors thrown for an unknown or refusing authority are caught and ignored, so one
			// bad candidate does not stop the probe.
			try {
				// Null projection, selection and sort ask for everything, but no row is read: a
				// non-null cursor is the only test.
				cursor = contentResolver.query(candidate, null, null, null, null);
				// A null cursor counts as "no answer", and the loop moves on to the next
				// candidate.
				if (cursor != null) {
					CONTENT_URI = candidate;
					return CONTENT_URI;
				}
			}
			catch (IllegalArgumentException e) { } // Ignore
			catch (UnsupportedOperationException e) {  } // Ignore
			catch (SQLiteException e) { } // Ignore
			finally {
				// The finally block closes the probe cursor whether the method returns or moves to
				// the next candidate.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return CONTENT_URI1;
	}	
	
}
