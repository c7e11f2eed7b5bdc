/*
 * Permission name constants for reaching the online service and the upload manager.
 */
package com.belvirix.backup.onlineservice;

public final class Manifest {
	public static final class permission {
		public static final String ACCESS_ONLINE_SERVICE="com.belvirix.backup.permission.ACCESS_ONLINE_SERVICE";
        public static final String ACCESS_UPLOAD_MANAGER="com.belvirix.backup.permission.ACCESS_UPLOAD_MANAGER";
	}
}
