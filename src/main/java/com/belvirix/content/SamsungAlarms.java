package com.belvirix.content;

import android.net.Uri;

/**
 * Defines helper methods for working with the SamsungAlarms. 
 */
public class SamsungAlarms {
	/**
	 * Column names of the alarm table. They must match the provider's column names exactly, lower
	 * case and without separators.
	 */
	public static final String _ID = "_id"; //NON-NLS
	public static final String ACTIVE = "active"; //NON-NLS
	public static final String ALARM_SOUND = "alarmsound"; //NON-NLS
	public static final String ALARM_TIME = "alarmtime"; //NON-NLS
	public static final String ALARM_TONE = "alarmtone"; //NON-NLS
	public static final String ALARM_URI = "alarmuri"; //NON-NLS
	public static final String ALERT_TIME = "alerttime"; //NON-NLS
	public static final String CREATE_TIME = "createtime"; //NON-NLS
	public static final String DAILY_BRIEF = "dailybrief"; //NON-NLS
	public static final String NAME = "name"; //NON-NLS
	public static final String NOTITYPE = "notitype"; //NON-NLS
	public static final String REPEAT_TYPE = "repeattype"; //NON-NLS
	public static final String SBD_ACTIVE = "sbdactive"; //NON-NLS
	public static final String SBD_DURATION = "sbdduration"; //NON-NLS
	public static final String SBD_TONE = "sbdtone"; //NON-NLS
	public static final String SBD_URI = "sbduri"; //NON-NLS
	public static final String SNZ_ACTIVE = "snzactive"; //NON-NLS
	public static final String SNZ_COUNT = "snzcount"; //NON-NLS
	public static final String SNZ_DURATION = "snzduration"; //NON-NLS
	public static final String SNZ_REPEAT = "snzrepeat"; //NON-NLS
	public static final String VOLUME = "volume"; //NON-NLS

	private static final String AUTHORITY = "com.samsung.sec.android.clockpackage"; //NON-NLS
	private static final String CONTENT_DIRECTORY = "alarm"; //NON-NLS
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIRECTORY); //NON-NLS
}
