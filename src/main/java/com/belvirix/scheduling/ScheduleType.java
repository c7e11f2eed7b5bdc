/*
 * Schedule kinds persisted by ordinal, so the constant order fixes what stored values mean: 2
 * reads back as Weekly.
 */
package com.belvirix.scheduling;

public enum ScheduleType
{
    Never,
    Daily,
    Weekly,
    Monthly;

    public static ScheduleType fromOrdinal(int ord)
    {
        for (ScheduleType type : values())
        {
            if (ord == type.ordinal())
                return type;
        }

        throw new IllegalArgumentException("Not a valid ordinal");
    }
}
