package com.belvirix.android.storage;

/**
 * Standard mount states values.
 */
public enum MountState {
	MOUNTED,
	MOUNTED_READONLY,
	REMOVED,
	UNMOUNTED,
	/**
	 * Reported when no query can tell, such as UnknownMountStateQuery or a missing default path.
	 */
	UNKNOWN
}
