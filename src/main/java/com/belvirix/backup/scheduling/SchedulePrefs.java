/*
 * Static accessors for the global schedule settings in the app's default SharedPreferences:
 * schedule kind, operation location type, base file name, scheduled index path and a first-boot
 * flag. The same preference file also holds the per-schedule fields written by BaseSchedule and
 * MonthlySchedule, because ScheduleManager hands them getSharedPreferences.
 */
package com.belvirix.backup.scheduling;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvirix.backup.location.OperationLocationType;

public class SchedulePrefs 
{
    static final String PREF_SCHEDULE_TYPE = "schedule_type";
    static final String PREF_SCHEDULE_BASE_FILE_NAME = "schedule_file_name";
    static final String PREF_SCHEDULE_INDEX_FILE_NAME = "schedule_index_file_name";

    static final boolean DEFAULT_ENABLED_SCHEDULING = false;
    
    private static final String PREF_SCHEDULE_LOCATION_TPYE = "schedule_location_type";
    
    public static final String PREF_SCHEDULE_RECEIVED_TIME = "schedule_received_time";
    private static final String PREF_SCHEDULE_FIRST_BOOT = "schedule_first_boot";

    static SharedPreferences getSharedPreferences(Context ctx) 
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static ScheduleType getSchedulingType(Context ctx)
    {
        // With nothing stored the result is Never; a stored number with no matching constant makes
        // fromOrdinal throw.
        return ScheduleType.fromOrdinal(getSharedPreferences(ctx).getInt(PREF_SCHEDULE_TYPE, ScheduleType.Never.ordinal()));
    }

    public static String getBaseFileName(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_SCHEDULE_BASE_FILE_NAME, null);
    }

    public static OperationLocationType getLocationType(Context ctx)
    {
        return OperationLocationType.fromOrdinal(getSharedPreferences(ctx).getInt(PREF_SCHEDULE_LOCATION_TPYE, OperationLocationType.NotDefined.ordinal()));
    }

    public static String getIndexFileName(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_SCHEDULE_INDEX_FILE_NAME, null);
    }

    /**
     * Reuses the enable path with Never, NotDefined and null names, so both name getters return
     * null afterwards.
     */
    public static void setScheduleDisabled(Context ctx)
    {
        setScheduleEnabled(ctx, ScheduleType.Never, OperationLocationType.NotDefined, null, null);
    }

    public static void setScheduleEnabled(Context ctx, ScheduleType scheduleType, OperationLocationType locationType, String baseFileName, String indexFileName)
    {
        // All four values go through one editor and one synchronous commit, so they are written
        // together.
        SharedPreferences pref = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();

        // Enums are stored by ordinal, so reordering ScheduleType or OperationLocationType would
        // change what saved settings mean.
        editor.putInt(PREF_SCHEDULE_TYPE, scheduleType.ordinal());
        editor.putString(PREF_SCHEDULE_BASE_FILE_NAME, baseFileName);
        editor.putString(PREF_SCHEDULE_INDEX_FILE_NAME, indexFileName);
        editor.putInt(PREF_SCHEDULE_LOCATION_TPYE, locationType.ordinal());

        editor.commit();
    }

    public static boolean isFirstBoot(Context ctx)
    {
        // Reads true until setIsFirstBoot stores otherwise.
        return getSharedPreferences(ctx).getBoolean(PREF_SCHEDULE_FIRST_BOOT, true);
    }

    public static void setIsFirstBoot(Context ctx, boolean firstBoot)
    {
        SharedPreferences pref = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(PREF_SCHEDULE_FIRST_BOOT, firstBoot);
        editor.commit();
    }
}
