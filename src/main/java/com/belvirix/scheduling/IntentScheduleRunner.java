/*
 * Turns schedule times into alarms: the same PendingIntent is armed with AlarmManager for each
 * scheduled time and removed on cancel.
 */
package com.belvirix.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.logging.Logger;

public class IntentScheduleRunner implements IScheduleRunner {
	private static Logger logger = Logger.getLogger(IntentScheduleRunner.class.getName());

    /**
     * The context is used only to look up the alarm service on each call.
     */
    private final Context context;
	private final PendingIntent pendingIntent;

	public IntentScheduleRunner(Context context, PendingIntent pendingIntent) {
		this.context = context;
		this.pendingIntent = pendingIntent;
	}

    @Override
    public void cancel() {
        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        logger.finest("About to cancel pending intent target package: " + pendingIntent.toString());
        mgr.cancel(pendingIntent);
    }

    @Override
    public void schedule(long scheduleTime) {
        // Zero is refused; any other value, including a time already past, goes to the alarm
        // manager as is.
        if (scheduleTime == 0)
            throw new IllegalArgumentException("schedueTime cannot be zero");

        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        logger.finest("About to set pending intent target package: " + pendingIntent.toString());
        logger.finest("Setting AlarmManager.RTC_WAKEUP to " + scheduleTime);
        // RTC_WAKEUP reads the time as wall-clock milliseconds since the epoch and wakes the
        // device when it is reached.
        mgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent);
    }
}
