/*
 * Runs at a fixed time on chosen weekdays, held in a BitSet indexed from 0 for Sunday to 6 for
 * Saturday. reschedule starts from today at the set time and steps a day at a time until it
 * reaches a chosen weekday later than now; the set is saved as a long beside the base values.
 */
package com.belvirix.scheduling;

import android.content.SharedPreferences;

import com.belvirix.diagnostic.BitSetUtils;

import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class WeeklySchedule extends BaseSchedule {
    private static Logger logger = Logger.getLogger(WeeklySchedule.class.getName());
    
    static final String PREF_SCHEDULE_DAYS_OF_WEEK = "schedule_days_of_week";

    private BitSet daysOfWeek;

    public WeeklySchedule() {
    }

    /**
     * Days with no bit set make the reschedule call here throw IllegalStateException.
     */
    public WeeklySchedule(int hour, int minute, BitSet days) {
        super(hour, minute);

        daysOfWeek = days;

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

        skipToNextDay(current, next);

        long curr = next.getTime().getTime();
        logger.finest("Current is " + curr);
        setCurrent(curr);
        return curr;
    }
    
    private void skipToNextDay(GregorianCalendar current, GregorianCalendar next)
    {
        int dayOfWeek;        
        // With no day selected no time ever matches.
        if (daysOfWeek.isEmpty())
            throw new IllegalStateException("No day of the week selected");
        for (;;)
        {
            // When any bit from 0 to 6 is set, a match comes within eight calendar days.
            dayOfWeek = next.get(Calendar.DAY_OF_WEEK);
            // A chosen weekday whose time today is not after now fails; e.g. with Monday and
            // Wednesday at 09:00, on a Wednesday at 10:00 Wednesday fails and the walk passes
            // Thursday through Sunday to Monday 09:00.
            if (daysOfWeek.get(getDayOfWeek(dayOfWeek)) && next.after(current))
                return;

            // If we haven't found the next day then process the day after.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Returns the schedule's own BitSet, not a copy.
     */
    public BitSet getDaysOfWeek() { return daysOfWeek; }
    
    // Maps a Calendar.DAY_OF_WEEK value to its bit index, Sunday being 0
    private int getDayOfWeek(int calendarDay)
    {
        // Calendar.SUNDAY matches no case and keeps this starting 0.
        int day = 0;
        switch (calendarDay)
        {
        case Calendar.MONDAY:
            day = 1;
            break;
        case Calendar.TUESDAY:
            day = 2;
            break;
        case Calendar.WEDNESDAY:
            day = 3;
            break;
        case Calendar.THURSDAY:
            day = 4;
            break;
        case Calendar.FRIDAY:
            day = 5;
            break;
        case Calendar.SATURDAY:
            day = 6;
            break;
        }
        
        return day;
    }

    @Override
    public void storePrefs(SharedPreferences prefs)
    {
        super.storePrefs(prefs);
        
        SharedPreferences.Editor editor = prefs.edit();
        // Committed separately after the base values.
        editor.putLong(PREF_SCHEDULE_DAYS_OF_WEEK, BitSetUtils.convertToLong(daysOfWeek));
        editor.commit();
    }

    @Override
    public void loadPrefs(SharedPreferences prefs)
    {
        super.loadPrefs(prefs);
        
        // A missing key reads as 0 before conversion by convertFromLong.
        long dow = prefs.getLong(PREF_SCHEDULE_DAYS_OF_WEEK, 0);
        daysOfWeek = BitSetUtils.convertFromLong(dow);
    }

    @Override
    public void accept(IScheduleVisitor visitor) {
        visitor.visit(this);

    }


}
