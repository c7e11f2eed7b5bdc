/*
 * Reads and writes the schedule type and two file names in the app's default SharedPreferences,
 * the same store ScheduleManager hands to the schedule classes for their own values.
 */
package com.belvirix.scheduling;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SchedulePrefs {
    static final boolean DEFAULT_ENABLED_SCHEDULING = false;

    static final String PREF_SCHEDULE_TYPE = "schedule_type";
    static final String PREF_SCHEDULE_BASE_FILE_NAME = "schedule_file_name";
    static final String PREF_SCHEDULE_INDEX_FILE_NAME = "schedule_index_file_name";

    static SharedPreferences getSharedPreferences(Context ctx)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static ScheduleType getSchedulingType(Context ctx)
    {
        // The type is stored as its enum ordinal; a missing key gives Never's ordinal, so no
        // setting means no schedule.
        return ScheduleType.fromOrdinal(getSharedPreferences(ctx).getInt(
                PREF_SCHEDULE_TYPE, ScheduleType.Never.ordinal()));
    }

    public static String getBaseFileName(Context ctx)
    {
        // Null when nothing has been stored.
        return getSharedPreferences(ctx).getString(
                PREF_SCHEDULE_BASE_FILE_NAME, null);
    }

    public static String getIndexFileName(Context ctx)
    {
        return getSharedPreferences(ctx).getString(
                PREF_SCHEDULE_INDEX_FILE_NAME, null);
    }

    public static void setScheduleDisabled(Context ctx)
    {
        // Writes Never and null names, so getBaseFileName and getIndexFileName then return null.
        setScheduleEnabled(ctx, ScheduleType.Never, null, null);
    }

    public static void setScheduleEnabled(Context ctx, ScheduleType scheduleType, String baseFileName, String indexFileName)
    {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        editor.putInt(PREF_SCHEDULE_TYPE, scheduleType.ordinal());
        editor.putString(PREF_SCHEDULE_BASE_FILE_NAME, baseFileName);
        editor.putString(PREF_SCHEDULE_INDEX_FILE_NAME, indexFileName);
        // commit writes synchronously, so the values are persisted when this returns.
        editor.commit();
    }
}
