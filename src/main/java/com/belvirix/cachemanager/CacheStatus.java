/*
 * Maps the integer codes stored in the cache table to enum values. For example, 2 gives Complete,
 * while any code outside 1 to 4 throws IllegalStateException.
 */
package com.belvirix.cachemanager;

public enum CacheStatus {
	Uploading, Complete, Failed, Cancelled;

	public static CacheStatus fromInt(int status) {
		if (status == CacheManagerEntries.STATUS_UPLOADING) {
			return Uploading;
		} else if (status == CacheManagerEntries.STATUS_COMPLETE) {
			return Complete;
		} else if (status == CacheManagerEntries.STATUS_FAILED) {
			return Failed;
		} else if (status == CacheManagerEntries.STATUS_CANCELLED) {
			return Cancelled;
		}

		throw new IllegalStateException("CacheStatus not defined for " + status);
	}
}
