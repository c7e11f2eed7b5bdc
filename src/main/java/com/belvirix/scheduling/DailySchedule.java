/*
 * Runs once a day at a fixed hour and minute: reschedule picks the next such moment that is not
 * before now and stores it as current.
 */
package com.belvirix.scheduling;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DailySchedule extends BaseSchedule {

    /**
     * Hour and minute stay -1 until loadPrefs sets them.
     */
    public DailySchedule() {
    }

    public DailySchedule(int hour, int minute) {
        super(hour, minute);

        reschedule();
    }

    @Override
    public long current() {
        return getCurrent();
    }

    @Override
    public long reschedule() {
        GregorianCalendar current = new GregorianCalendar();
        GregorianCalendar next = new GregorianCalendar(
                current.get(Calendar.YEAR),
                current.get(Calendar.MONTH),
                current.get(Calendar.DAY_OF_MONTH),
                getHour(), getMinute());

        // If today's time has already passed, move on to the next day
        if (next.before(current))
        {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        // E.g. at 14:00 a 09:30 schedule gives tomorrow 09:30; seconds and milliseconds are zero
        // because the calendar was built from hour and minute alone.
        long curr = next.getTime().getTime();
        setCurrent(curr);
        return curr;
    }

    @Override
    public void accept(IScheduleVisitor visitor) {
        visitor.visit(this);

    }


}
