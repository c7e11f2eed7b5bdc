/*
 * The schedule kind meaning scheduling is off: it has no time to report and nothing to persist, so
 * current and reschedule throw NotImplementedException.
 */
package com.belvirix.scheduling;

import android.content.SharedPreferences;

import com.belvirix.diagnostic.NotImplementedException;

public class NeverSchedule implements ISchedule {

    @Override
    public long current() {
        throw new NotImplementedException();
    }

    @Override
    public void loadPrefs(SharedPreferences prefs) {
        // Nothing to do here
    }

    /**
     * ScheduleManager.isEnabled treats this kind as disabled.
     */
    @Override
    public long reschedule() {
        throw new NotImplementedException();
    }

    @Override
    public void storePrefs(SharedPreferences prefs) {
        // Nothing to do here
    }

    @Override
    public void accept(IScheduleVisitor visitor) {
        visitor.visit(this);
    }
}
