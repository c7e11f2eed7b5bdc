/*
 * Contract for the object that keeps the active schedule and stages edits to it along with the
 * location type and base file name. It persists those edits on commit and can snapshot the
 * schedule and revert to it. It also loads and saves the index of scheduled selections.
 */
package com.belvirix.backup.scheduling;

import android.content.Context;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.OperationLocationType;

import java.util.BitSet;

public interface IScheduleManager 
{
    public ISchedule getCurrentSchedule();
    public Index getScheduleSelections();
	public void saveScheduleSelections(Index index);

    public long current();
    public long getLastReset();
    
    public void disable(Context context);

    public boolean isEnabled();

    /**
     * In ScheduleManager these setters only stage a schedule; commit is what persists it and arms
     * the runner.
     */
    public void setDaily(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute);
    public void setWeekly(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute, BitSet daysOfWeek);
    public void setTwoWeekly(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute, BitSet daysOfWeek);
    public void setMonthly(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute, BitSet daysOfMonth);
    
    public void commit(Context context);

    public void setResetTime();

    public long reschedule();

    public void saveCurrent();
    
    public void revert(Context context, boolean commit);

    public String getBaseFileName(Context context);
    public OperationLocationType getOperationLocationType();
}
