/*
 * Breaks milliseconds into hours, minutes, seconds and millis by division and remainder, then
 * zero-pads each field.
 */
package com.belvirix.time;

import java.util.Locale;

public class DurationFormatUtils {
	/**
	 * Formats milliseconds as HH:mm:ss.SSS, for example 3723004 as "01:02:03.004".
	 */
	public static String formatDurationHMS(long durationMillis) {
		// Hours never wrap, so 90000000 ms gives "25:00:00.000".
		long hours = durationMillis / 3600000L;
		long minutes = durationMillis / 60000L % 60;
		long seconds = durationMillis / 1000L % 60;
		long millis = durationMillis % 1000;
		return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
	}
}
