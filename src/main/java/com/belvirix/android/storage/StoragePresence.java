package com.belvirix.android.storage;

/**
 * Standard enum for storage path existence.
 */
public enum StoragePresence {
	PRESENT,
	NOT_PRESENT,
	/**
	 * Default for every new StoragePath until a strategy sets the presence.
	 */
	UNKNOWN
}
