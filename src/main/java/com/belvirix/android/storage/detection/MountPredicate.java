/*
 * Tests whether a mount entry is a storage path, possibly updating the given StoragePath.
 */
package com.belvirix.android.storage.detection;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.mount.MountInfo;

public interface MountPredicate {
	boolean isStoragePath(MountInfo mountInfo, StoragePath storagePath);
}
