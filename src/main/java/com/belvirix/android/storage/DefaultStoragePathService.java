package com.belvirix.android.storage;

import android.content.Context;

import com.belvirix.android.storage.detection.MountsVoldXRefStorageDetection;
import com.belvirix.android.storage.detection.SdkStorageDetection;
import com.belvirix.android.storage.detection.StorageDetectionStrategy;

/**
 * Default version of the StoragePathService.  This will utilize the SDK detection
 * strategy followed by the mounts/vold cross-reference detection strategy.
 */
public class DefaultStoragePathService extends DetectingStoragePathService {
	/**
	 * Order matters: every strategy fills one shared StoragePathList, so the mounts/vold pass sees
	 * the paths the SDK pass has already registered.
	 */
	private static final StorageDetectionStrategy[] DETECTION_STRATEGIES = {
			new SdkStorageDetection(),
			new MountsVoldXRefStorageDetection()
	};

	/**
	 * Create the default storage paths.
	 * @param context Context instance.
	 */
	public DefaultStoragePathService(Context context) {
		// false turns strict mode off, so paths with unknown type and presence are skipped without
		// the removal log.
		super(context, DETECTION_STRATEGIES, false);
	}
}
