/*
 * Names the alarm table of a vendor clock provider: CONTENT_URI joins the private AUTHORITY and
 * CONTENT_DIRECTORY, and the public constants give the table's column keys.
 */
package com.belvirix.android.content;

import android.net.Uri;

public class SamsungAlarms {
	/**
	 * Private, so callers reach the table only through CONTENT_URI and cannot build other paths on
	 * this authority.
	 */
	private static final String AUTHORITY = "com.samsung.sec.android.clockpackage";
	private static final String CONTENT_DIRECTORY = "alarm";
	
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + CONTENT_DIRECTORY);
	
	public static final String _ID = "_id";
	/**
	 * ALARM_TIME ("alarmtime") and ALERT_TIME ("alerttime") are two distinct columns that differ
	 * in one word, so each must be chosen deliberately.
	 */
	public static final String ALARM_TIME = "alarmtime";
	public static final String ALERT_TIME = "alerttime";
	public static final String ACTIVE = "active";
	public static final String VOLUME = "volume";
	public static final String NAME = "name";
	public static final String SNZ_ACTIVE = "snzactive";
	public static final String SNZ_COUNT = "snzcount";
	public static final String SNZ_REPEAT = "snzrepeat";
	public static final String SNZ_DURATION = "snzduration";
	public static final String SBD_ACTIVE = "sbdactive";
	public static final String SBD_DURATION = "sbdduration";
	public static final String DAILY_BRIEF ="dailybrief";
	public static final String NOTITYPE = "notitype";
	
	public static final String REPEAT_TYPE = "repeattype";
	public static final String ALARM_TONE = "alarmtone";
	public static final String ALARM_SOUND = "alarmsound";
	public static final String ALARM_URI = "alarmuri";
	public static final String SBD_TONE = "sbdtone";
	public static final String SBD_URI = "sbduri";
	public static final String CREATE_TIME = "createtime";
}
