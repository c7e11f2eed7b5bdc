package com.belvirix.android.storage.detection;

import android.content.Context;
import android.os.Environment;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.StoragePathList;
import com.belvirix.android.storage.StoragePresence;
import com.belvirix.android.storage.StorageType;

/**
 * Legacy SDK storage detection. Treats the SDK external storage path as an SD card.
 */
public class LegacySdkStorageDetection implements StorageDetectionStrategy {
	@Override
	public void detectPaths(Context context, StoragePathList detectedPaths) {
		StoragePath storagePath = detectedPaths.getOrCreate(Environment.getExternalStorageDirectory());

		// An earlier strategy that already set the type keeps its type, mount state query and
		// recorded strategy.
		if (!storagePath.isTypeKnown()) {
			// The true type of the path is not known; assume it is SD Card storage.
			storagePath.setType(StorageType.SD_CARD);

			// Use the standard SDK mount state query.
			storagePath.setMountStateQuery(new SdkMountStateQuery());

			// Set the strategy that worked
			storagePath.setDetectionStrategy(this.getClass());
		}

		// Presence is filled in separately, so a path whose type was known but presence was not
		// still becomes present.
		if (!storagePath.isPresenceKnown()) {
			// The standard SDK storage path is assumed to be present.
			storagePath.setPresence(StoragePresence.PRESENT);
		}
	}
}
