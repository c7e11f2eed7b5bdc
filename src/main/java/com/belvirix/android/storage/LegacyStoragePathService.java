package com.belvirix.android.storage;

import android.content.Context;

import com.belvirix.android.storage.detection.LegacySdkStorageDetection;
import com.belvirix.android.storage.detection.StorageDetectionStrategy;

/**
 * Legacy version of the StoragePathService.  This will only utilize the legacy detection
 * strategy.
 */
public class LegacyStoragePathService extends DetectingStoragePathService {
	/**
	 * This is the only strategy, so its output alone decides both defaults.
	 */
	private static final StorageDetectionStrategy[] DETECTION_STRATEGIES = {
			new LegacySdkStorageDetection()
	};

	/**
	 * Create the legacy storage paths.
	 * @param context Context instance.
	 */
	public LegacyStoragePathService(Context context) {
		// true enables strict mode, so paths with unknown type and presence are logged as removed.
		super(context, DETECTION_STRATEGIES, true);
	}


}
