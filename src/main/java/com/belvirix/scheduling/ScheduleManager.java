/*
 * Owns the single active schedule and keeps it, the alarm and the preferences in step.
 * Construction rebuilds the schedule from the stored type and values; the set methods build a new
 * schedule, persist it and arm the runner through reschedule, while disable cancels the alarm and
 * records Never.
 */
package com.belvirix.scheduling;

import android.content.Context;

import com.google.inject.Inject;

import java.util.BitSet;
import java.util.logging.Logger;

public class ScheduleManager implements IScheduleManager {

    private final IScheduleRunner runner;
    private final Logger logger;

    /**
     * Null after disable; otherwise the schedule loaded or last set.
     */
    ISchedule current;

    @Inject
    public ScheduleManager(IScheduleRunner runner, Context context, Logger logger)
    {
        this.runner = runner;
        this.logger = logger;

        current = null;
        loadCurrent(context);
    }

    private void loadCurrent(Context context)
    {
        // A missing type reads as Never, so with nothing stored a NeverSchedule is built.
        ScheduleType type = SchedulePrefs.getSchedulingType(context);

        switch (type)
        {
        case Daily:
            current = new DailySchedule();
            break;
        case Weekly:
            current = new WeeklySchedule();
            break;
        case Monthly:
            current = new MonthlySchedule();
            break;
        case Never:
            current = new NeverSchedule();
            break;
        }

        // Restores the schedule's hour, minute, current and day set from the same default
        // preferences SchedulePrefs writes to.
        if (current != null)
            current.loadPrefs(SchedulePrefs.getSharedPreferences(context));
    }

    @Override
    public long current() {
        return current.current();
    }

    @Override
    public ISchedule getCurrentSchedule()
    {
        return current;
    }

    @Override
	public void disable(Context context)
	{
	    if (isEnabled())
	    {
	        logger.finest("Current schedule is being disabled");
	        runner.cancel();                
	    }

		// Store that scheduling is disabled regardless of whether it was enabled
        SchedulePrefs.setScheduleDisabled(context);

		current = null;
	}

    @Override
    public long reschedule()
    {
        // Cancelling comes before the new time is computed and set; current.current() then returns
        // the value reschedule just stored, so it matches the armed time.
        if (isEnabled())
        {
            logger.finest("Current schedule enabled, cancelling");
            runner.cancel();
        }

        // With a NeverSchedule current, this call throws NotImplementedException.
        long next = current.reschedule();
        logger.finest("ISchedule returned " + next + " for next schedule");
        runner.schedule(next);

        return current.current();
    }

    @Override
    public void setDaily(Context context, String baseFileName, int hour, int minute, String indexFileName)
    {
        setCurrent(context, new DailySchedule(hour, minute), baseFileName, ScheduleType.Daily, indexFileName);
    }

    @Override
    public void setMonthly(Context context, String baseFileName, int hour, int minute, BitSet days, String indexFileName)
    {
        setCurrent(context, new MonthlySchedule(hour, minute, days), baseFileName, ScheduleType.Monthly, indexFileName);
    }

    @Override
    public void setWeekly(Context context, String baseFileName, int hour, int minute, BitSet days, String indexFileName)
    {
        setCurrent(context, new WeeklySchedule(hour, minute, days), baseFileName, ScheduleType.Weekly, indexFileName);
    }

	@Override
    public boolean isEnabled()
    {
        // False for null after disable and for NeverSchedule, the kind restored when nothing is
        // stored.
        return current != null && !(current instanceof NeverSchedule);
    }

    private void setCurrent(Context context, ISchedule schedule, String baseFileName, ScheduleType scheduleType, String indexFileName)
    {
        // The schedule constructors already computed a run time; reschedule below computes it
        // again just before arming the runner.
        current = schedule;

        // Type and file names are committed before the schedule's own values, in separate commits.
        SchedulePrefs.setScheduleEnabled(context, scheduleType, baseFileName, indexFileName);

        if (current != null)
            current.storePrefs(SchedulePrefs.getSharedPreferences(context));

        logger.finest("About to to reschedule " + scheduleType);
        reschedule();
    }
}
