package com.belvirix.android.storage;

/**
 * Standard enum for the different supported storage types.
 */
public enum StorageType {
	INTERNAL,
	SD_CARD,
	/**
	 * A path of this type is never picked as a default storage path.
	 */
	UNKNOWN
}
