/*
 * Removes every detected storage path whose type equals the type given at construction.
 */
package com.belvirix.android.storage.detection;

import android.content.Context;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.StoragePathList;
import com.belvirix.android.storage.StorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoveStoragePathsOfTypeDetectionStrategy implements StorageDetectionStrategy {
	private final StorageType storageType;
	
	public RemoveStoragePathsOfTypeDetectionStrategy(StorageType storageType) {
		this.storageType = storageType;
	}
	
	@Override
	public void detectPaths(Context context, StoragePathList detectedPaths) {
		// Paths are collected first and removed afterward, so the list is not changed while it is
		// being iterated.
		List<File> pathsToRemove = new ArrayList<File>();
		for (StoragePath storagePath : detectedPaths) {
			// Equality is used, so with SD_CARD configured, every SD_CARD path is dropped
			// whichever strategy detected it.
			if (storagePath.getType().equals(storageType)) {
				pathsToRemove.add(storagePath.getPath());
			}
		}
		
		for (File path : pathsToRemove) {
			detectedPaths.remove(path);
		}
	}
}
