/*
 * The schedule kinds, persisted by ordinal; fromOrdinal maps a stored number back, 4 to Monthly
 * for example, and throws for anything outside 0 to 4.
 */
package com.belvirix.backup.scheduling;

public enum ScheduleType 
{
    Never,
    Daily,
    Weekly,
    TwoWeekly,
    Monthly;

    public static ScheduleType fromOrdinal(int ord)
    {
        for(ScheduleType scheduleType : ScheduleType.values())
        {
            if(ord == scheduleType.ordinal())
            {
                return scheduleType;
            }
        }

        throw new IllegalArgumentException("Not a valid ordinal");
    }
}
