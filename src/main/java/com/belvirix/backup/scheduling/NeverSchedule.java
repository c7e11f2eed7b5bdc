/*
 * The disabled schedule has no run time, so current and reschedule throw
 * UnsupportedOperationException. Its reset, persistence and time-of-day members do nothing or
 * return 0.
 */
package com.belvirix.backup.scheduling;

import android.content.SharedPreferences;

public class NeverSchedule implements ISchedule
{
    @Override
    public void accept(IScheduleVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * ScheduleManager.isEnabled reports false for this class, which lets a caller tell it apart
     * before asking it for a time.
     */
    @Override
    public long current() {
        throw new UnsupportedOperationException();
    }

	@Override
	public long getLastReset() {
		return 0;
	}

	@Override
	public void setResetTime() {
		return;
	}

    @Override
    public void loadPrefs(SharedPreferences prefs) 
    {
        // Nothing to do for this type of schdule
    }

    @Override
    public long reschedule() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void storePrefs(SharedPreferences prefs) 
    {
        // Nothing to do for this type of schdule
    }

	@Override
	public int getHour() {
		return 0;
	}

	@Override
	public int getMinute() {
		return 0;
	}

    @Override
    public ScheduleType getScheduleType() {
        return ScheduleType.Never;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("NeverSchedule{");
        sb.append("}");

        return sb.toString();
    }
}
