/*
 * Holds the hour, minute, next run time and last reset time shared by the timed schedules, and
 * saves or restores all four in SharedPreferences under fixed keys. A subclass built with the
 * no-argument constructor starts with -1 markers and is filled by loadPrefs. The hour/minute
 * constructor validates its range and leaves the subclass to compute the next run time and hand it
 * over through setCurrent.
 */
package com.belvirix.backup.scheduling;

import android.content.SharedPreferences;

public abstract class BaseSchedule implements ISchedule 
{
    protected static final long MILLI_SECS_IN_SECOND = 1000;
    protected static final long MILLI_SECS_IN_MINUTE = 60 * MILLI_SECS_IN_SECOND;
    protected static final long MILLI_SECS_IN_HOUR = 60 * MILLI_SECS_IN_MINUTE;

    private int hour;
    private int minute;
    private long current;
    private long resetTime;

    static final String PREF_SCHEDULE_RESET_TIME = "schedule_reset";
    static final String PREF_SCHEDULE_HOUR = "schedule_hour";
    static final String PREF_SCHEDULE_MINUTE = "schedule_minute";
    static final String PREF_SCHEDULE_CURRENT = "schedule_current";

    /**
     * Leaves -1 in hour, minute and current, so getCurrent throws until loadPrefs or setCurrent
     * supplies a real run time.
     */
    protected BaseSchedule()
    {
        //
        // Base constructor is for derived classes that will use
        // preference loading
        //
        this.hour = -1;
        this.minute = -1;
        this.current = -1;
        this.resetTime = 0;
    }

    /**
     * Rejects out-of-range values before storing them, so an hour of 24 or a minute of 60 never
     * reaches a schedule.
     */
    protected BaseSchedule(int hour, int minute)
    {
        if(hour < 0 || hour > 23)
            throw new IllegalArgumentException("hour must be between 0 and 23");

        this.hour = hour;

        if(minute < 0 || minute > 59)
            throw new IllegalArgumentException("minute must be between 0 and 59");

        this.minute = minute;
    }

    /**
     * Offset from midnight in milliseconds; for 02:30 this is 2 × 3,600,000 + 30 × 60,000 =
     * 9,000,000.
     */
    protected long toMilliSecs()
    {
        long result = 0;

        result += this.hour * MILLI_SECS_IN_HOUR;
        result += this.minute * MILLI_SECS_IN_MINUTE;

        return result;
    }

    /**
     * The -1 marker comes from the no-argument constructor or a missing preference, and reading it
     * is treated as an error rather than returned as a time.
     */
    protected long getCurrent()
    {
        if(this.current == -1)
            throw new IllegalArgumentException("Initial state of schedule has not been set");

        return this.current;
    }

    protected long getResetTime()
    {
        return this.resetTime;
    }

    protected void setCurrent(long cur)
    {
        this.current = cur;
    }
    
    protected void setLastResetTime()
    {
    	this.resetTime = System.currentTimeMillis();
    }
    
    @Override
    public int getHour()
    {
    	return hour;
    }
    
    @Override
    public int getMinute()
    {
    	return minute;
    }

    public void storePrefs(SharedPreferences prefs)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_SCHEDULE_RESET_TIME, this.resetTime);
        editor.putInt(PREF_SCHEDULE_HOUR, this.hour);
        editor.putInt(PREF_SCHEDULE_MINUTE, this.minute);
        editor.putLong(PREF_SCHEDULE_CURRENT, this.current);
        editor.commit();
    }

    public void loadPrefs(SharedPreferences prefs)
    {
        this.resetTime = prefs.getLong(PREF_SCHEDULE_RESET_TIME, 0);
        this.hour = prefs.getInt(PREF_SCHEDULE_HOUR, -1);
        this.minute = prefs.getInt(PREF_SCHEDULE_MINUTE, -1);
        this.current = prefs.getLong(PREF_SCHEDULE_CURRENT, -1); //THIS IS NOT A VALID TIME
    }
}
