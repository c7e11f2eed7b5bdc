/*
 * Constants holding the names of two custom permissions, one for the online service and one for
 * the upload manager.
 */
package com.belvirix.backup;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String ACCESS_ONLINE_SERVICE="com.belvirix.backup.permission.ACCESS_ONLINE_SERVICE";
        public static final java.lang.String ACCESS_UPLOAD_MANAGER="com.belvirix.backup.permission.ACCESS_UPLOAD_MANAGER";
    }
}
