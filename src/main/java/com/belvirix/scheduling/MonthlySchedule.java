/*
 * Runs at a fixed time on chosen days of the month, held in a BitSet where bit 0 is the 1st.
 * reschedule starts from today at the set time and walks forward a day at a time to the first
 * chosen day later than now; the day set is saved as a long beside the base values.
 */
package com.belvirix.scheduling;

import android.content.SharedPreferences;

import com.belvirix.diagnostic.BitSetUtils;

import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthlySchedule extends BaseSchedule {

    static final String PREF_SCHEDULE_DAYS_OF_MONTH = "schedule_days_of_month";
    private BitSet daysOfMonth;

    public MonthlySchedule() {
    }

    public MonthlySchedule(int hour, int minute, BitSet days) {
        super(hour, minute);

        daysOfMonth = days;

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
        setCurrent(curr);
        return curr;
    }
    
    /**
     * Returns the schedule's own BitSet, not a copy, so changes to it affect later reschedules.
     */
    public BitSet getDaysOfMonth() { return daysOfMonth; }
    
    private void skipToNextDay(GregorianCalendar current, GregorianCalendar next)
    {
        int dayOfMonth;
        // With no day selected no time ever matches.
        if (daysOfMonth.isEmpty())
            throw new IllegalStateException("No day of the month selected");
        for (;;)
        {
            dayOfMonth = next.get(Calendar.DAY_OF_MONTH);
            // The bit index is the day minus one, and the time must be strictly after now, so a
            // chosen day earlier today moves on; e.g. days 1 and 15 on the 10th give the 15th, and
            // with only the 31st chosen, shorter months are walked through.
            if (daysOfMonth.get(dayOfMonth - 1) && next.after(current))
                return;

            // If we haven't found the next day then process the day after.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
    
    @Override
    public void storePrefs(SharedPreferences prefs)
    {
        super.storePrefs(prefs);
        
        SharedPreferences.Editor editor = prefs.edit();
        // Saved in a second commit after the base class's own, under its own key.
        editor.putLong(PREF_SCHEDULE_DAYS_OF_MONTH, BitSetUtils.convertToLong(daysOfMonth));
        editor.commit();
    }

    @Override
    public void loadPrefs(SharedPreferences prefs)
    {
        super.loadPrefs(prefs);
        
        // A missing key reads as 0 before conversion.
        long dom = prefs.getLong(PREF_SCHEDULE_DAYS_OF_MONTH, 0);
        daysOfMonth = BitSetUtils.convertFromLong(dom);
    }

    @Override
    public void accept(IScheduleVisitor visitor) {
        visitor.visit(this);

    }

}
