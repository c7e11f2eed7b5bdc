/*
 * Classifies the running device by comparing Build.MANUFACTURER and Build.BRAND against known
 * maker names and returning an integer id. isManufacturer compares that id with the caller's id,
 * and every call reads Build again.
 */
package com.belvirix.android.storage;

import android.os.Build;

public class Manufacturers {

    private static int MANUFACTURER_UNKNOWN = 10;
    private static int MANUFACTURER_LG = 100;
    private static int MANUFACTURER_SAMSUNG = 200;

    public static final class Lg {
        public static final String NAME1 = "lg";
        public static final String NAME2 = "lge";
        public static final int ID = MANUFACTURER_LG;
    }

    public static final class Samsung {
        public static final String NAME = "samsung";
        public static final int ID = MANUFACTURER_SAMSUNG;
    }

    public static boolean isManufacturer(int manufacturerId) {
        return getManufacturer() == manufacturerId;
    }

    public static int getManufacturer() {
        // Samsung is tested first, so a device whose manufacturer or brand is samsung gets the
        // Samsung id even if the other field names lg.
        if (Build.MANUFACTURER.equalsIgnoreCase(Samsung.NAME) || Build.BRAND.equalsIgnoreCase(Samsung.NAME)) {
            return Samsung.ID;
        } else if (Build.MANUFACTURER.equalsIgnoreCase(Lg.NAME1) || Build.MANUFACTURER.equals(Lg.NAME2)
                || Build.BRAND.equalsIgnoreCase(Lg.NAME1) || Build.BRAND.equalsIgnoreCase(Lg.NAME2)) {
            return Lg.ID;
        } else {
            // Any maker other than Samsung or LG falls back to the unknown id.
            return MANUFACTURER_UNKNOWN;
        }
    }
}
