package com.belvirix.scheduling;

import android.content.SharedPreferences;

/**
 * A ISchedule can be stored on disk and calculates when to carry out an action
 */
public interface ISchedule {
    long current();
    long reschedule();
    
    void storePrefs(SharedPreferences prefs);
    void loadPrefs(SharedPreferences prefs);
    
    void accept(IScheduleVisitor visitor);
}
