/*
 * Holds a duration in milliseconds; with the constructor private, the static factories build it,
 * scaling seconds by 1000 and minutes by 60 then 1000.
 */
package com.belvirix.time;

/**
 * A length of time, held in milliseconds.
 */
public class TimeSpan {
	private final long milliseconds;

	private TimeSpan(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	public static TimeSpan fromSeconds(long seconds) {
		return new TimeSpan(seconds * 1000L);
	}

	public static TimeSpan fromMinutes(long minutes) {
		return fromSeconds(minutes * 60L);
	}

	public long toMilliseconds() {
		return milliseconds;
	}
}
