package com.belvirix.android.storage;

import android.content.Context;

import com.belvirix.android.storage.detection.SdkStorageDetection;
import com.belvirix.android.storage.detection.StorageDetectionStrategy;

/**
 * SDK version of the StoragePathService.  This will only utilize the SDK detection strategy.
 */
public class SdkStoragePathService extends DetectingStoragePathService {
	/**
	 * This is the only strategy, so its output alone decides both defaults.
	 */
	private static final StorageDetectionStrategy[] DETECTION_STRATEGIES = {
			new SdkStorageDetection()
	};

	/**
	 * Create the SDK storage paths.
	 * @param context Context instance.
	 */
	public SdkStoragePathService(Context context) {
		// true enables strict mode, so paths with unknown type and presence are logged as removed.
		super(context, DETECTION_STRATEGIES, true);
	}
}
