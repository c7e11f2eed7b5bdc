package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;

/**
 * Common control functions related to LG Clock AlarmClock.
 */
public class LGAlarms {
	/**
	 * Probe order for the alarm provider. The first entry is also the fallback when no authority
	 * answers.
	 */
	private static final String[] AUTHORITIES = { "com.lge.alarm.ALProvider",
			"com.lge.clock.alarm.ALProvider",
			"com.lge.clock.alarmclock.ALProvider" };

	private static final String AUTHORITY1 = "com.lge.alarm.ALProvider";
	private static final String AUTHORITY2 = "com.lge.clock.alarm.ALProvider";
	private static final String AUTHORITY3 = "com.lge.clock.alarmclock.ALProvider";

	private static final String CONTENT_DIRECTORY = "alarms";
	private static final String CONTENT_CITIES_DIRECTORY = "cities";
	private static final String CONTENT_CALCUS_DIRECTORY = "calcus";

	public static class Alarms {
		/**
		 * Null until getAlarmContentUri runs, so read it through that method. Cities and Calcus
		 * follow the same rule with their own getters.
		 */
		public static Uri CONTENT_URI = null;

		public static final String _ID = "_id";
		/**
		 * Hour in 24-hour localtime 0 - 23.
		 * <P>Type: INTEGER</P>
		 */
		public static final String HOUR = "hour";
		/**
		 * Minutes in localtime 0 - 59
		 * <P>Type: INTEGER</P>
		 */
		public static final String MINUTES = "minutes";
		/**
		 * Days of week coded as integer
		 * <P>Type: INTEGER</P>
		 */
		public static final String DAYS_OF_WEEK = "daysofweek";
		/**
		 * Alarm time in UTC milliseconds from the epoch.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ALARM_TIME = "alarmtime";
		/**
		 * Determines whether an alarm is active.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ENABLED = "enabled";
		/**
		 * This string is used to call alarm once more after dismissed.
		 * <P>Type: INTEGER</P>
		 */
		public static final String SNOOZE = "snooze";
		/**
		 * Alarm memo title
		 * <P>Type: STRING</P>
		 */
		public static final String MEMO = "memo";

		/**
		 * Label for alarm link url
		 * <P>Type: STRING</P>
		 */
		public static final String LINK_TEXT = "alarm_link_text";
		/**
		 * Alarm link url
		 * <P>Type: STRING</P>
		 */
		public static final String LINK = "alarm_link";
		/**
		 * Volume of alarm tone
		 * <P>Type: INTEGER</P>
		 */
		public static final String VOLUME = "alarm_volume";
		/**
		 * Key of alarm tone
		 * <P>Type: INTEGER</P>
		 */
		public static final String TONE = "tone";
		/**
		 * Alarm weather flags
		 * <P>Type: INTEGER</P>
		 */
		public static final String WEATHER = "weather";
		/**
		 * Alarm widget yes or no
		 * <P>Type: INTEGER</P>
		 */
		public static final String WIDGET_YN = "widget_yn";
		/**
		 * Alarm widget type
		 * <P>Type: INTEGER</P>
		 */
		public static final String WIDGET_TYPE = "widget_type";
		/**
		 * Alarm vibration
		 * <P>Type: INTEGER</P>
		 */
		public static final String VIBRATE = "vib";
		/**
		 * Alarm puzzle
		 * <P>Type: INTEGER</P>
		 */
		public static final String PUZZLE = "puzzle";
	}

	public static class Cities {
		public static Uri CONTENT_URI = null;

		public static final String _ID = "_id";
		public static final String REQUEST = "request";
		public static final String CITY_KO = "city_ko";
		public static final String STATE_KO = "state_ko";
		public static final String COUNTRY_KO = "country_ko";
		public static final String CITY_EN = "city_en";
		public static final String STATE_EN = "state_en";
		public static final String COUNTRY_EN = "country_en";
		public static final String STATE_CODE = "state_code";
		public static final String TIMEZONE = "timezone";
		public static final String UNIT = "unit";
		public static final String DEFAULTCITY = "defaultcity";
	}

	public static class Calcus {

		public static Uri CONTENT_URI = null;

		public static final String _ID = "_id";
		/**
		 * Hour in 24-hour localtime 0 - 23.
		 * <P>Type: INTEGER</P>
		 */
		public static final String HOUR = "hour";
		/**
		 * Minutes in localtime 0 - 59
		 * <P>Type: INTEGER</P>
		 */
		public static final String MINUTES = "minutes";
		/**
		 * Alarm time in UTC milliseconds from the epoch.
		 * <P>Type: INTEGER</P>
		 */
		public static final String TIME = "time";
		public static final String ENABLED = "enabled";
		/**
		 * This string is used to call alarm once more after dismissed.
		 * <P>Type: INTEGER</P>
		 */
		public static final String STOP = "stop";

		public static final String AINDEX = "aindex";
		public static final String AID = "aid";
		public static final String DAYSOFWEEK = "daysofweek";
		public static final String STATUS = "status";

	}

	/**
	 * Determines and caches the alarms content Uri.
	 * 
	 * @param iContentResolver
	 * @return the alarms content Uri
	 */
	public static Uri getAlarmContentUri(IContentResolver iContentResolver) {
		// The first result is cached for the life of the process, and this includes the fallback
		// URI. A provider that becomes available later is never picked up.
		if(Alarms.CONTENT_URI == null) {
			Alarms.CONTENT_URI = getContentUri(iContentResolver, CONTENT_DIRECTORY);
		}
		return Alarms.CONTENT_URI;
	}

	public static Uri getCitiesContentUri(IContentResolver iContentResolver) {
		if(Cities.CONTENT_URI == null) {
			Cities.CONTENT_URI = getContentUri(iContentResolver, CONTENT_CITIES_DIRECTORY);
		}
		return Cities.CONTENT_URI;
	}

	public static Uri getCalcusContentUri(IContentResolver iContentResolver) {
		if(Calcus.CONTENT_URI == null) {
			Calcus.CONTENT_URI = getContentUri(iContentResolver, CONTENT_CALCUS_DIRECTORY);
		}
		return Calcus.CONTENT_URI;
	}

	public static Uri getContentUri(IContentResolver iContentResolver, String directory) {
		for (String authority: AUTHORITIES) {
			try {
				Uri uri = Uri.parse("content://" + authority + "/" + directory);
				Cursor cursor = iContentResolver.query(uri, null, null, null, null);
				// A null cursor counts as absent, and the next authority is tried.
				if (cursor != null) {
					cursor.close();
					return uri;
				}
			} catch (IllegalArgumentException e) {
				// the provider is not available under this authority
				continue;
			} catch (UnsupportedOperationException e) {
				continue;
			} catch (IllegalStateException e) {
				continue;
			} catch (RuntimeException e) {
				// Any other runtime failure, such as a SecurityException, is handled the same way
				// and the next authority is tried.
				continue;
			}
		}
		// Reached when no authority answered. Callers never get null, but this URI may not
		// resolve.
		return Uri.parse("content://" + AUTHORITY1 + "/" + directory);
	}
}
