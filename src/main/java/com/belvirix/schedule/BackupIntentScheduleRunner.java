/*
 * schedule arms one AlarmManager alarm and cancel removes it. Both use the PendingIntent from
 * getPendingIntent, with the same action, component and request code each time. Because those
 * match, cancel finds the alarm that schedule set, and a second schedule replaces the first
 * instead of adding another.
 */
package com.belvirix.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.belvirix.scheduling.IScheduleRunner;

import java.util.logging.Logger;

/**
 * Arms an RTC_WAKEUP alarm that sends the schedule broadcast to OnBootReceiver, which takes the
 * wake lock and starts the scheduled backup.
 */
public class BackupIntentScheduleRunner implements IScheduleRunner {
	public static final String ACTION_SCHEDULE = "com.belvirix.schedule.BackupScheduleReceiver";

	private static Logger logger = Logger.getLogger(BackupIntentScheduleRunner.class.getName());

	private final Context context;

	@Inject
	public BackupIntentScheduleRunner(Context context) {
		this.context = context;
	}

	@Override
	public void cancel() {
		final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		logger.finest("Cancelling scheduled backup alarm");
		mgr.cancel(getPendingIntent());
	}

	@Override
	public void schedule(long scheduleTime) {
		// Zero is rejected; any other value is passed on as wall-clock milliseconds for
		// RTC_WAKEUP.
		if (scheduleTime == 0)
			throw new IllegalArgumentException("scheduleTime cannot be zero");

		final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		logger.finest("Setting AlarmManager.RTC_WAKEUP to " + scheduleTime);
		mgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, getPendingIntent());
	}

	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(ACTION_SCHEDULE);
		intent.setClass(context, OnBootReceiver.class);

		// Request code 0 and FLAG_UPDATE_CURRENT keep one matching PendingIntent, updating the
		// existing one instead of creating another.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
