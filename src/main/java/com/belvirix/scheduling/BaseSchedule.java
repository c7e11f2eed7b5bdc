/*
 * Holds the time of day shared by the daily, weekly and monthly schedules along with the last
 * computed run time, and saves and restores those three values in SharedPreferences. Subclasses
 * compute the next run in reschedule and record it through setCurrent, and getCurrent hands it
 * back.
 */
package com.belvirix.scheduling;

import android.content.SharedPreferences;

public abstract class BaseSchedule implements ISchedule {
    
    protected static final long MILLI_SECS_IN_SECOND = 1000;
    protected static final long MILLI_SECS_IN_MINUTE = 60000;
    protected static final long MILLI_SECS_IN_HOUR = 3600000;

    /**
     * Keys shared by every subclass's storePrefs and loadPrefs; subclasses add their own keys
     * beside them in the same preferences object.
     */
    static final String PREF_SCHEDULE_HOUR = "schedule_hour";
    static final String PREF_SCHEDULE_MINUTE = "schedule_minute";
    static final String PREF_SCHEDULE_CURRENT = "schedule_current";

    private int hour;
    private int minute;

    private long current;

    /**
     * Leaves all three values at -1 until loadPrefs fills them; getCurrent throws while current is
     * still -1.
     */
    protected BaseSchedule() {
        this.hour = -1;
        this.minute = -1;
        this.current = -1;
    }

    protected BaseSchedule(int hour, int minute)
    {
        if (hour < 0 || hour > 23)
            throw new IllegalArgumentException("hour must be between 0 and 23");
        this.hour = hour;
        if (minute < 0 || minute > 59)
            throw new IllegalArgumentException("minute must be between 0 and 59");
        this.minute = minute;
    }

    /**
     * Offset of the time of day from midnight, e.g. 2:30 gives 2 * 3,600,000 + 30 * 60,000 =
     * 9,000,000.
     */
    protected long toMilliSecs() {
        long millis = 0;
        millis += hour * MILLI_SECS_IN_HOUR;
        millis += minute * MILLI_SECS_IN_MINUTE;
        return millis;
    }

    protected long getCurrent() {
        if (current == -1)
            throw new IllegalArgumentException("Initial state of schedule has not been set");

        return current;
    }

    protected void setCurrent(long cur) {
        current = cur;
    }
    
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    
    @Override
    public void storePrefs(SharedPreferences prefs)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_SCHEDULE_HOUR, hour);
        editor.putInt(PREF_SCHEDULE_MINUTE, minute);
        editor.putLong(PREF_SCHEDULE_CURRENT, current);
        editor.commit();
    }

    @Override
    public void loadPrefs(SharedPreferences prefs)
    {
        hour = prefs.getInt(PREF_SCHEDULE_HOUR, -1);
        minute = prefs.getInt(PREF_SCHEDULE_MINUTE, -1);
        current = prefs.getLong(PREF_SCHEDULE_CURRENT, -1);
    }
}
