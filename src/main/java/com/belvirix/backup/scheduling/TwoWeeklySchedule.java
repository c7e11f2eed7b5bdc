/*
 * Works out the next run time for a schedule that fires at a set hour and minute on chosen
 * weekdays, placed one week further out than the plain weekly case, and saves the chosen days in
 * SharedPreferences. reschedule starts from today at the set time and walks forward a day at a
 * time to the first chosen weekday that is still in the future. It then adds seven days and hands
 * the result to setCurrent in the base class. The chosen days are a BitSet indexed Sunday=0 to
 * Saturday=6, left null by the no-argument constructor until loadPrefs fills it.
 */
package com.belvirix.backup.scheduling;

import android.content.SharedPreferences;

import com.belvirix.diagnostic.BitSetUtils;

import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class TwoWeeklySchedule extends BaseSchedule {
	private static Logger logger = Logger.getLogger(TwoWeeklySchedule.class.getName());

	static final String PREF_SCHEDULE_DAYS_OF_TWO_WEEK = "schedule_days_of_two_week";
	
	/**
	 * Only half of this, seven days, is added in reschedule.
	 */
	static final int TWO_WEEKS_IN_DAYS = 14;
	
	private BitSet daysOfWeek;
	
	public TwoWeeklySchedule() {
	}
	
	public TwoWeeklySchedule(int hour, int minute, BitSet daysOfWeek) {
		super(hour, minute);
		this.daysOfWeek = daysOfWeek;
		
		// Computing the time here means current() is valid straight after construction.
		reschedule();
	}

	public long current() {
		return getCurrent();
	}
	
	public long getLastReset()
	{
		return getResetTime();
	}
	
	public void setResetTime()
	{
		setLastResetTime();
	}
	
	public long reschedule() {
		GregorianCalendar current = new GregorianCalendar();
		
		GregorianCalendar next = new GregorianCalendar(
				current.get(GregorianCalendar.YEAR),
				current.get(GregorianCalendar.MONTH),
				current.get(GregorianCalendar.DAY_OF_MONTH),
				getHour(),
				getMinute());
		
		// Skip forward to the next selected day
		skipToNextDay(current, next);
		
		// Make sure we have gone forwards
		if(next.before(current)) {
			next.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
		
		// Move on by one more week, the skip above already covers the first week
		next.add(GregorianCalendar.DAY_OF_MONTH, TWO_WEEKS_IN_DAYS / 2);
		
		long curr = next.getTime().getTime();
        logger.finest("Current is " + curr);
		setCurrent(curr);
		
		return curr;
	}

	private void skipToNextDay(GregorianCalendar current, GregorianCalendar next) {
		while(true) {
			int dayOfWeek = next.get(GregorianCalendar.DAY_OF_WEEK);
			
			// The loop ends only on a chosen day, so at least one of bits 0 to 6 must be set.
			// Example: on a Monday at 10:00, with the time 09:00 and Monday and Wednesday chosen,
			// Monday 09:00 is not after now, so the walk stops on Wednesday 09:00, which
			// reschedule then moves to the Wednesday after.
			if(daysOfWeek.get(getDayOfWeek(dayOfWeek)) && next.after(current)) {
				break;
			}
			
			next.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
	}
	
	public BitSet getDaysOfWeek() {
		return daysOfWeek;
	}

	/**
	 * Turns a Calendar day constant into the BitSet index, so GregorianCalendar.MONDAY (2) gives 1
	 * and SUNDAY gives 0; any value outside the seven also gives 0.
	 */
	private int getDayOfWeek(int calendarDay) {
		int i = 0;
		
		switch(calendarDay) {
		case GregorianCalendar.MONDAY:
			i = 1;
			break;
			
		case GregorianCalendar.TUESDAY:
			i = 2;
			break;
				
		case GregorianCalendar.WEDNESDAY:
			i = 3;
			break;
			
		case GregorianCalendar.THURSDAY:
			i = 4;
			break;
			
		case GregorianCalendar.FRIDAY:
			i = 5;
			break;
			
		case GregorianCalendar.SATURDAY:
			i = 6;
			break;
			
		case GregorianCalendar.SUNDAY:
			i = 0;
			break;
		}
		
		return i;
	}
	
	@Override
	public void storePrefs(SharedPreferences prefs) {
		super.storePrefs(prefs);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_SCHEDULE_DAYS_OF_TWO_WEEK, BitSetUtils.convertToLong(daysOfWeek));
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	@Override
	public void loadPrefs(SharedPreferences prefs) {
		super.loadPrefs(prefs);
		
		// A missing key is read as 0.
		long dow = prefs.getLong(PREF_SCHEDULE_DAYS_OF_TWO_WEEK, 0l);
		daysOfWeek = BitSetUtils.convertFromLong(dow);
	}
	
	@Override
	public void accept(IScheduleVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public ScheduleType getScheduleType() {
		return ScheduleType.TwoWeekly;
	}

	@Override
	public String toString() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return "TwoWeeklySchedule{" +
			"current=" + formatter.format(new Date(getCurrent())) +
			", daysOfWeek=" + daysOfWeek +
			'}';
	}
}
