/*
 * Null-tolerant helpers for choosing fallback values and comparing objects.
 */
package com.belvirix.util;

public class ObjectUtils {
    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object == null ? defaultValue : object;
    }

    /**
     * Returns null when the array is null or empty or holds only nulls.
     */
    public static <T> T firstNonNull(T... values) {
        if (values != null) {
            for (T val: values) {
                if (val != null) {
                    return val;
                }
            }
        }

        return null;
    }

    public static boolean equals(Object object1, Object object2) {
        // Two nulls are equal; a null and a non-null are unequal, and equals is not called for
        // them.
        return (object1 == object2) || (object1 != null && object2 != null && object1.equals(object2));
    }

    public static boolean notEqual(Object object1, Object object2) {
        return !equals(object1, object2);
    }
}
