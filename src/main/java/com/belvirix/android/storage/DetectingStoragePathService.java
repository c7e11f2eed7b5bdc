package com.belvirix.android.storage;

import android.content.Context;

import com.belvirix.android.storage.detection.StorageDetectionStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base version of the StoragePathService will take a set of StorageDetectionStrategy to
 * detect the storage paths that can be utilized within an application.  The first detected
 * storage path of each known type is used as the default for that type.  The rescanMounts()
 * method will rescan for any newly mounted storage paths.
 */
public class DetectingStoragePathService implements StoragePathService {
	private static final Logger logger = Logger.getLogger(DetectingStoragePathService.class.getName());

	/**
	 * Each default is set at most once; later scans never replace a non-null value.
	 */
	private StoragePath defaultSdCard;
	private StoragePath defaultInternalStorage;

	/**
	 * Kept for rescanMounts(); each scan runs the strategies in this order.
	 */
	private List<StorageDetectionStrategy> detectionStrategies;
	private final boolean strictMode;

	/**
	 * Detection runs during construction, so a new service already holds its defaults, or null
	 * where no path of that type was found.
	 */
	public DetectingStoragePathService(Context context, StorageDetectionStrategy[] detectionStrategies, boolean strictMode) {
		this.strictMode = strictMode;
		this.detectionStrategies = new ArrayList<StorageDetectionStrategy>();
		this.detectStoragePaths(context, detectionStrategies);
	}

	@Override
	public File getSdCardDirectory(Context context) {
		return defaultSdCard != null ? defaultSdCard.getPath() : null;
	}

	@Override
	public MountState getSdCardState(Context context) {
		// UNKNOWN is returned when there is no sd card default, so callers never get null here.
		return defaultSdCard != null ? defaultSdCard.getMountState(context) : MountState.UNKNOWN;
	}

	@Override
	public StoragePath getSdCardPath(Context context) {
		return defaultSdCard;
	}

	@Override
	public File getInternalStorageDirectory(Context context) {
		return defaultInternalStorage != null ? defaultInternalStorage.getPath() : null;
	}

	@Override
	public MountState getInternalStorageState(Context context) {
		return defaultInternalStorage != null ? defaultInternalStorage.getMountState(context) : MountState.UNKNOWN;
	}

	@Override
	public StoragePath getInternalStoragePath(Context context) {
		return defaultInternalStorage;
	}

	@Override
	public void rescanMounts(Context context) {
		// With rescan set, only a still-missing sd card default can be filled; internal storage
		// stays as first detected.
		detectStoragePaths(context, true);
	}

	/**
	 * Perform the storage path detection when the service is created.
	 * @param context Context reference.
	 * @param detectionStrategies List of detection strategies to process in the order found in the
	 *                            array.  (They will be added to the detectionStrategies list and
	 *                            re-detection can be performed in the method rescanMounts().)
	 */
	private void detectStoragePaths(Context context, StorageDetectionStrategy[] detectionStrategies) {
		// Copied into the field so rescans reuse the same strategies in the same order.
		for (StorageDetectionStrategy strategy : detectionStrategies) {
			this.detectionStrategies.add(strategy);
		}
		detectStoragePaths(context, false);
	}

	/**
	 * Perform detection based on the detection strategies provided during the creation of the service.
	 * @param context Context instance.
	 * @param rescan Whether or not this detection is reattempting detection for storage paths.
	 */
	private void detectStoragePaths(Context context, boolean rescan) {
		// A fresh list on every scan; earlier paths are not reused, but existing defaults are
		// kept.
		StoragePathList storagePathList = new StoragePathList();
		for (StorageDetectionStrategy strategy : detectionStrategies) {
			strategy.detectPaths(context, storagePathList);
		}
		// Guarded so the per-path strings are only built when FINE is enabled.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Detection found the following storage paths:");
			for (StoragePath storagePath : storagePathList) {
				logger.fine("   " + storagePath.toString());
			}
		}

		// Iteration follows the HashMap order of StoragePathList, not detection order. With
		// several paths of one type, the default is whichever comes first in that order.
		for (StoragePath storagePath : storagePathList) {
			// Strict mode only logs such paths here; the type check below is what actually keeps
			// them from becoming a default.
			if (strictMode && !storagePath.isTypeKnown() && !storagePath.isPresenceKnown()) {
				logger.info("Removing partially detected storage path " + storagePath);
			}

			// A path with unknown type can never become a default.
			if (!storagePath.isTypeKnown()) {
				continue;
			} else if (storagePath.getType() == StorageType.INTERNAL && defaultInternalStorage == null) {
				if (!rescan) {
					logger.info("Using internal storage path: " + storagePath);
					defaultInternalStorage = storagePath;
				} else {
					// Internal storage is only picked up during the initial detection
					logger.info("Skipping non-removable storage in rescan");
				}
			} else if (storagePath.getType() == StorageType.SD_CARD && defaultSdCard == null) {
				logger.info("Using sd card path: " + storagePath);
				defaultSdCard = storagePath;
			} else {
				// Extra paths are logged only on the first scan, not on rescans.
				if (!rescan) {
					logger.info("Additional storage path: " + storagePath);
				}
			}
		}
	}
}
