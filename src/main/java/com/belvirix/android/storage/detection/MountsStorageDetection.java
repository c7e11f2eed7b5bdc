package com.belvirix.android.storage.detection;

import android.content.Context;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.StoragePathList;
import com.belvirix.android.storage.StoragePresence;
import com.belvirix.android.storage.mount.MountInfo;
import com.belvirix.android.storage.mount.MountManager;
import com.belvirix.android.storage.mount.MountManagerMountStateQuery;

import java.io.File;
import java.util.logging.Logger;

/**
 * Adds storage paths found in the mount table, letting a predicate decide which vold-backed mounts
 * count.
 */
public class MountsStorageDetection implements StorageDetectionStrategy {
	private static final Logger logger = Logger.getLogger(MountsStorageDetection.class.getName());
	
	private final MountPredicate mountPredicate;
	
	public MountsStorageDetection(MountPredicate mountPredicate) {
		this.mountPredicate = mountPredicate;
	}
	
	@Override
	public void detectPaths(Context context, StoragePathList detectedPaths) {
		for (MountInfo mountInfo : MountManager.getMounts()) {
			// Only mounts of vold block devices (/dev/block/vold/...) are considered
			if (mountInfo.getDevice().startsWith("/dev/block/vold/")) {
				File mountPath = new File(mountInfo.getPath());
				
				StoragePath storagePath;
				if (detectedPaths.contains(mountPath)) {
					storagePath = detectedPaths.get(mountPath);
				} else {
					// A new path joins the list only if the predicate accepts it, through
					// addIfMissing below.
					storagePath = new StoragePath(mountPath);
				}
	
				// Paths already fully described by an earlier strategy are left untouched.
				if (storagePath.isTypeKnown() && storagePath.isPresenceKnown()) {
					continue;
				}
				
				// Use the provided predicate to determine if this mount information is a valid storage path.
				if (mountPredicate.isStoragePath(mountInfo, storagePath)) {
					// Because we are dealing with mounts as opposed to SDK, we use a MountManagerMountStateQuery
					// to determine the state of the disk.
					storagePath.setMountStateQuery(new MountManagerMountStateQuery(mountInfo.getPath()));
					
					// The type is never set here; only the predicate can set it.
					storagePath.setDetectionStrategy(this.getClass());
					storagePath.setPresence(StoragePresence.PRESENT);
					
					detectedPaths.addIfMissing(storagePath);
					logger.fine("Updated storage path " + storagePath);
				}
			}
		}
	}
}
