/*
 * Keeps one active schedule: the set methods replace and persist it and arm its next run, disable
 * clears it, and current and reschedule report or advance the run time.
 */
package com.belvirix.scheduling;

import android.content.Context;

import java.util.BitSet;

public interface IScheduleManager {
    void disable(Context context);
    void setDaily(Context context, String baseFileName, int hour, int minute, String indexFileName);

    void setWeekly(Context context, String baseFileName, int hour, int minute, BitSet days, String indexFileName);

    void setMonthly(Context context, String baseFileName, int hour, int minute, BitSet days, String indexFileName);
    boolean isEnabled();

    long current();
    long reschedule();

    ISchedule getCurrentSchedule();
}
