/*
 * A schedule that fires once a day at a fixed hour and minute; reschedule computes the next such
 * moment and keeps it in the base class.
 */
package com.belvirix.backup.scheduling;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DailySchedule extends BaseSchedule 
{
    public DailySchedule()
    {
        //
        // Used when classes will do preference loading directly
        //
    }

    /**
     * Computes the first run time at once, so current() works right after construction.
     */
    public DailySchedule(int hour, int minute)
    {
        super(hour, minute);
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
    public long reschedule()
    {
        GregorianCalendar toDayCal = new GregorianCalendar();
        // Built from year, month, day, hour and minute only, so the seconds and milliseconds of
        // the run time are zero.
        GregorianCalendar next = new GregorianCalendar(toDayCal.get(GregorianCalendar.YEAR),
                                                       toDayCal.get(GregorianCalendar.MONTH),
                                                       toDayCal.get(GregorianCalendar.DAY_OF_MONTH),
                                                       this.getHour(),
                                                       this.getMinute());

        // before is strict, so a time equal to now stays today, while a time already past moves to
        // tomorrow: now 14:00 with 09:30 set gives tomorrow 09:30.
        if(next.before(toDayCal))
        {
            next.add(GregorianCalendar.DATE, 1);
        }

        long curr = next.getTime().getTime();
        setCurrent(curr);
        
        return curr;
    }

    @Override
    public void accept(IScheduleVisitor visitor) 
    {
        visitor.visit(this);
    }

    @Override
    public ScheduleType getScheduleType() 
    {
        return ScheduleType.Daily;
    }

	@Override
	public void setResetTime() {
		setLastResetTime();		
	}
	
	@Override
	public String toString()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		StringBuilder sb = new StringBuilder();
		sb.append("DailySchedule{");
		sb.append("current=").append(formatter.format(new Date(getCurrent())));
		sb.append("}");
		
		return sb.toString();
	}
}
