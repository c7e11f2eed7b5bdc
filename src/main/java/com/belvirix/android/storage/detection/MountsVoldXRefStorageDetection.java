package com.belvirix.android.storage.detection;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.StoragePresence;
import com.belvirix.android.storage.StorageType;
import com.belvirix.android.storage.mount.MountInfo;
import com.belvirix.android.storage.mount.VolumeDaemon;
import com.belvirix.android.storage.mount.VolumeInfo;

import java.util.List;
import java.util.logging.Logger;

/**
 * {@link MountsStorageDetection} that accepts a mount as an SD card storage path when its path
 * is also one of the volumes known to the volume daemon.
 */
public class MountsVoldXRefStorageDetection extends MountsStorageDetection {
	private static final Logger logger = Logger.getLogger(MountsVoldXRefStorageDetection.class.getName());

	public MountsVoldXRefStorageDetection() {
		super(new ExistsInVoldMountPredicate());
	}
	
	private static class ExistsInVoldMountPredicate implements MountPredicate {
		private List<VolumeInfo> volumes;
		
		public ExistsInVoldMountPredicate() {
			// Volumes are read once, when the strategy is constructed, and reused for every call
			// to detectPaths.
			volumes = VolumeDaemon.getVolumes();
		}
		
		@Override
		public boolean isStoragePath(MountInfo mountInfo, StoragePath storagePath) {
			for (VolumeInfo volumeInfo : volumes) {
				// Matches by exact path string; a match is marked present and typed SD card,
				// replacing any type set earlier.
				if (mountInfo.getPath().equals(volumeInfo.getPath())) {
					storagePath.setPresence(StoragePresence.PRESENT);
					storagePath.setType(StorageType.SD_CARD);
					return true;
				}
			}
			
			return false;
		}
	}
}
