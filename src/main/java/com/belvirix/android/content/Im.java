package com.belvirix.android.content;

public class Im {
    /**
     * Mode values run from OFFLINE (0) to AVAILABLE (5). They are stored in the PRESENCE_STATUS
     * column, whose name is "mode", next to the priority and custom status text.
     */
    public interface CommonPresenceColumns {
        /**
         * The constant for a mode status icon value of offline.
         */
        int OFFLINE = 0;

        /**
         * The constant for a mode status icon value of invisible.
         */
        int INVISIBLE = 1;

        /**
         * The constant for mode status icon value of away.
         */
        int AWAY = 2;

        /**
         * The constant for mode status icon value of idle.
         */
        int IDLE = 3;

        /**
         * The constant for mode status icon value of do not disturb.
         */
        int DO_NOT_DISTURB = 4;

        /**
         * The constant for mode status icon value of available.
         */
        int AVAILABLE = 5;

        /**
         * Presence status mode column
         */
        String PRESENCE_STATUS = "mode";

        /**
         * Presence priority
         * <P>Type: INT</P>
         */
        String PRIORITY = "priority";

        /**
         * custom contact presence status
         * <P>Type: TEXT</P>
         */
        String PRESENCE_CUSTOM_STATUS = "status";
    }
}
