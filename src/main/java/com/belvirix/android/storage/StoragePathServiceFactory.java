/*
 * Picks one StoragePathService by platform level and maker, and caches it in a static field. Later
 * calls return that same instance, so only the first call's context drives detection.
 */
package com.belvirix.android.storage;

import android.content.Context;
import android.os.Build;

import java.util.logging.Logger;

public class StoragePathServiceFactory {
	private static final Logger logger = Logger.getLogger(StoragePathServiceFactory.class.getSimpleName());

	private static StoragePathService storagePathService;

	public static StoragePathService getStoragePathService(Context context) {
		if (storagePathService == null) {
			storagePathService = createStoragePath(context);
			logger.fine("Create StoragePathService = " + storagePathService);
		}
		return storagePathService;
	}

	private static StoragePathService createStoragePath(Context context) {
		// Levels up to Froyo get the legacy service whatever the maker. For example, an LG device
		// on Froyo gets LegacyStoragePathService, not the LG one.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			return new LegacyStoragePathService(context);
		} else if (Manufacturers.isManufacturer(Manufacturers.Lg.ID)) {
			return new LgStoragePathService(context);
		} else {
			return new DefaultStoragePathService(context);
		}
	}
}
