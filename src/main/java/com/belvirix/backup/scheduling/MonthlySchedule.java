/*
 * A schedule that fires at a fixed hour and minute on selected days of the month, given as a
 * BitSet in which bit 0 means the 1st. reschedule starts from today at that time and walks forward
 * one day at a time. It stops at the first selected day that is strictly later than now. The day
 * set is persisted alongside the base fields as a single long.
 */
package com.belvirix.backup.scheduling;

import android.content.SharedPreferences;

import com.belvirix.diagnostic.BitSetUtils;

import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.GregorianCalendar;

public class MonthlySchedule extends BaseSchedule 
{
    private BitSet daysOfMonth;
    static final String PREF_SCHEDULE_DAYS_OF_MONTH = "schedule_days_of_month";

    public MonthlySchedule()
    {
        //
        // Used when classes will do preference loading directly
        //
    }

    public MonthlySchedule(int hour, int minute, BitSet days)
    {
        super(hour, minute);
        // Must be assigned before reschedule, which reads it to choose the day.
        this.daysOfMonth = days;
        reschedule();
    }
    
    @Override
    public long current() 
    {
        return getCurrent();
    }

	@Override
	public long getLastReset() {
		return getResetTime();
	}

	@Override
	public void setResetTime() {
		setLastResetTime();
	}

    @Override
    public long reschedule() 
    {
        GregorianCalendar toDayCal = new GregorianCalendar();
        GregorianCalendar next = new GregorianCalendar(toDayCal.get(GregorianCalendar.YEAR),
                                                       toDayCal.get(GregorianCalendar.MONTH),
                                                       toDayCal.get(GregorianCalendar.DAY_OF_MONTH),
                                                       this.getHour(),
                                                       this.getMinute());

        skipToNextDay(toDayCal, next);

        long curr = next.getTime().getTime();
        setCurrent(curr);
        return curr;
    }

    public BitSet getDaysOfMonth()
    {
        return this.daysOfMonth;
    }

    /**
     * Example: days {0, 14} (the 1st and 15th), now the 10th at 09:00, time 08:00: the 10th to the
     * 14th have no bit set, so the loop stops on the 15th at 08:00. A selected day whose time has
     * already passed today is skipped as well.
     */
    private void skipToNextDay(GregorianCalendar toDayCal, GregorianCalendar next)
    {
        while(true)
        {
            int dayOfMonth = next.get(GregorianCalendar.DAY_OF_MONTH);

            // Day numbers are 1-based and bits 0-based, so the 31st checks bit 30; a bit for a day
            // the month lacks is never reached in that month.
            if(this.daysOfMonth.get(dayOfMonth-1))
            {
                if(next.after(toDayCal))
                {
                    break;
                }
            }

            next.add(GregorianCalendar.DATE, 1);
        }
    }

    @Override
    public void storePrefs(SharedPreferences prefs) 
    {
        super.storePrefs(prefs);

        // The base fields were already committed by super; the day set goes through a second
        // editor and its own commit.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_SCHEDULE_DAYS_OF_MONTH, BitSetUtils.convertToLong(this.daysOfMonth));
        editor.commit();
    }

    @Override
    public void loadPrefs(SharedPreferences prefs) 
    {
        super.loadPrefs(prefs);

        long dom = prefs.getLong(PREF_SCHEDULE_DAYS_OF_MONTH, 0);
        this.daysOfMonth = BitSetUtils.convertFromLong(dom);
    }

    @Override
    public void accept(IScheduleVisitor visitor) 
    {
        visitor.visit(this);
    }

    @Override
    public ScheduleType getScheduleType() {
        return ScheduleType.Monthly;
    }
    
    @Override
	public String toString()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder sb = new StringBuilder();
		sb.append("MonthlySchedule{");
		sb.append("current=").append(formatter.format(new Date(getCurrent())));
		sb.append(", ").append("daysOfMonth=").append(this.daysOfMonth);
		sb.append("}");
		
		return sb.toString();
	}
}
