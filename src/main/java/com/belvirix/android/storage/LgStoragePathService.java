package com.belvirix.android.storage;

import android.content.Context;

import com.belvirix.android.storage.detection.ForceSdkStoragePathInternalDetectionStrategy;
import com.belvirix.android.storage.detection.LgApiDetectionStrategy;
import com.belvirix.android.storage.detection.MountsVoldXRefStorageDetection;
import com.belvirix.android.storage.detection.OptionalDetectionStrategy;
import com.belvirix.android.storage.detection.RemoveStoragePathsOfTypeDetectionStrategy;
import com.belvirix.android.storage.detection.SdkStorageDetection;
import com.belvirix.android.storage.detection.StorageDetectionStrategy;
import com.belvirix.android.storage.detection.predicate.DetectionPredicates;

/**
 * LG implementation of the StoragePathService.  The LG API detection is used on all
 * models except the Optimus Vu devices, where the SDK storage path is forced to internal
 * and sd card paths are removed.  The mounts/vold detection runs last.
 */
public class LgStoragePathService extends DetectingStoragePathService {
	/**
	 * Compared with the device model through DetectionPredicates.modelEquals. Adding a model here
	 * moves that device to the second branch.
	 */
	public static final String[] OPTIMUS_VU_DEVICES = {"LG-F100S", "LG-F100L"};

    /**
     * Runs in order over one shared list. The LG API step is skipped on OPTIMUS_VU_DEVICES, and
     * the next two steps run only there, so each device takes exactly one branch. MountsVoldXRef
     * runs last and sees every earlier result.
     */
    private static final StorageDetectionStrategy[] DETECTION_STRATEGIES = {
            new SdkStorageDetection(),
            new OptionalDetectionStrategy(
                    new LgApiDetectionStrategy(),
                    DetectionPredicates.not(
                            DetectionPredicates.modelEquals(OPTIMUS_VU_DEVICES))),
            new OptionalDetectionStrategy(
                    new ForceSdkStoragePathInternalDetectionStrategy(),
                    DetectionPredicates.modelEquals(OPTIMUS_VU_DEVICES)),
            new OptionalDetectionStrategy(
                    new RemoveStoragePathsOfTypeDetectionStrategy(StorageType.SD_CARD),
                    DetectionPredicates.modelEquals(OPTIMUS_VU_DEVICES)),
            new MountsVoldXRefStorageDetection()
    };

	/**
	 * Create the LG storage paths.
	 * @param context Context instance.
	 */
	public LgStoragePathService(Context context) {
		// Non-strict, the same as the default service.
		super(context, DETECTION_STRATEGIES, false);
	}
}
