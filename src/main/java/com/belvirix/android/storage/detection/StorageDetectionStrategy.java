/*
 * One step of detection that adds or updates entries in the shared path list.
 */
package com.belvirix.android.storage.detection;

import android.content.Context;

import com.belvirix.android.storage.StoragePathList;

public interface StorageDetectionStrategy {
	void detectPaths(Context context, StoragePathList detectedPaths);
}
