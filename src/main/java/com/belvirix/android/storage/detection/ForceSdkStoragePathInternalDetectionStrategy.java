package com.belvirix.android.storage.detection;

import android.content.Context;
import android.os.Environment;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.StoragePathList;
import com.belvirix.android.storage.StorageType;

/**
 * Overrides the type of the SDK external storage path so it is treated as the internal storage.
 */
public class ForceSdkStoragePathInternalDetectionStrategy implements StorageDetectionStrategy {
	@Override
	public void detectPaths(Context context, StoragePathList detectedPaths) {
		// Forces the SDK storage path to be internal storage
		StoragePath storagePath = detectedPaths.getOrCreate(Environment.getExternalStorageDirectory());
		// Set unconditionally, so any type chosen by an earlier strategy is replaced; the mount
		// state query and presence are left as they were.
		storagePath.setType(StorageType.INTERNAL);
		storagePath.setDetectionStrategy(this.getClass());
	}
}
