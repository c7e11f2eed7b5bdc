/*
 * Contract for one schedule kind: its time of day, next run time and how it is recalculated, last
 * reset time, preference persistence and visitor dispatch.
 */
package com.belvirix.backup.scheduling;

import android.content.SharedPreferences;

public interface ISchedule 
{
    public int getHour();
    public int getMinute();

    public ScheduleType getScheduleType();

    public void storePrefs(SharedPreferences prefs);
    public void loadPrefs(SharedPreferences prefs);

    public long current();
    public long getLastReset();
    
    public void setResetTime();
    
    public long reschedule();
    
    public void accept(IScheduleVisitor visitor);
}
