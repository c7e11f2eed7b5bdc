package com.belvirix.android.storage.detection;

import android.content.Context;
import android.os.Environment;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.StoragePathList;
import com.belvirix.android.storage.StoragePresence;
import com.belvirix.android.storage.StorageType;

import java.util.logging.Logger;

/**
 * Detects the SDK external storage path. Its type is taken only from the SDK:
 *
 * - If isExternalStorageRemovable is true, it will be an SD card.
 * - If isExternalStorageRemovable is false, it will be the internal storage.
 */
public class SdkStorageDetection implements StorageDetectionStrategy {	
	private static final Logger logger = Logger.getLogger(SdkStorageDetection.class.getName());

	@Override
	public void detectPaths(Context context, StoragePathList detectedPaths) {
		StoragePath storagePath = detectedPaths.getOrCreate(Environment.getExternalStorageDirectory());
		
		boolean updated = false;
		
		// Type, mount state query and strategy are set together, and only when no earlier strategy
		// chose a type.
		if (!storagePath.isTypeKnown()) {
			// Removable external storage is treated as an SD card, otherwise as internal storage.
			storagePath.setType(Environment.isExternalStorageRemovable() ? StorageType.SD_CARD : StorageType.INTERNAL);
			
			storagePath.setMountStateQuery(new SdkMountStateQuery());
			// LgApiDetectionStrategy looks for this class as the recorded strategy when
			// reclassifying an SD card as internal.
			storagePath.setDetectionStrategy(this.getClass());
			updated = true;
		}
		
		// Presence is checked on its own, since the type may already be known while presence is
		// not.
		if (!storagePath.isPresenceKnown()) {
			// The standard SDK storage path is assumed to be present.
			storagePath.setPresence(StoragePresence.PRESENT);
			updated = true;
		}
		
		// Logs only when this call changed something.
		if (updated) {
			logger.fine("Updated storage path " + storagePath);
		}
	}
}
