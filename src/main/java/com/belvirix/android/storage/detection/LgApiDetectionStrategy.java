package com.belvirix.android.storage.detection;

import android.content.Context;
import android.os.Environment;

import com.belvirix.android.storage.StoragePath;
import com.belvirix.android.storage.StoragePathList;
import com.belvirix.android.storage.StoragePresence;
import com.belvirix.android.storage.StorageType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Detects the extra SD card exposed by LGE-specific Environment methods, found by reflection since
 * they are not in the standard SDK.
 */
public class LgApiDetectionStrategy implements StorageDetectionStrategy {
	private static final Logger logger = Logger.getLogger(LgApiDetectionStrategy.class.getName());

	private boolean detectedApis;
	private Method lgGetMethod;
	private Method lgStateMethod;
	
	public LgApiDetectionStrategy() {
		this.detectedApis = false;
	}
	
	@Override
	public void detectPaths(Context context, StoragePathList detectedPaths) {
		// The lookup runs once per instance; detectedApis is set before searching, so a failed
		// lookup is not retried.
		if (!detectedApis) {
			probeMethods();
		}
		
		// Make sure both APIs we need were found.
		if (lgGetMethod == null || lgStateMethod == null) {
			return;
		}
		
		File sdPath = getExternalAddStorageDirectoryLg(context);
		
		if(sdPath == null) {
			logger.warning("getExternalAddStorageDirectory() returned null path, skipping");
			return;
		}
		
		StoragePath storagePath = detectedPaths.getOrCreate(sdPath);
		
		// Runs only when no earlier strategy typed this path; otherwise this call changes nothing.
		if (!storagePath.isTypeKnown()) {
			storagePath.setType(StorageType.SD_CARD);
			storagePath.setMountStateQuery(new LgApiMountStateQuery(lgStateMethod));
			storagePath.setDetectionStrategy(this.getClass());
			storagePath.setPresence(StoragePresence.PRESENT);
			logger.fine("Updated storage path " + storagePath);
			
			// Make sure to search and fix an incorrectly identified SD Card.
			for (StoragePath detectedPath : detectedPaths) {
				// Any other path that SdkStorageDetection typed as an SD card is reclassified as
				// internal, since the LGE path is taken as the SD card.
				if (!detectedPath.getPath().equals(storagePath.getPath())
						&& detectedPath.getDetectionStrategy().equals(SdkStorageDetection.class)
						&& detectedPath.getType().equals(StorageType.SD_CARD)) {
					detectedPath.setType(StorageType.INTERNAL);
					detectedPath.setDetectionStrategy(this.getClass());
					logger.warning("Updated incorrectly detected storage path to: " + detectedPath);
				}
			}
		}
	}

	/**
	 * Looks up the LGE APIs on {@link Environment} before using them.
	 */
	private void probeMethods() {
		detectedApis = true;
	
		lgGetMethod =  null;
		for (Method method : Environment.class.getMethods()) {
			if (method.getName().equals("getExternalAddStorageDirectory")) {
				lgGetMethod = method;
				break;
			}
		}
		
		for (Method method : Environment.class.getMethods()) {
			if (method.getName().equals("getExternalAddStorageState")) {
				lgStateMethod = method;
				break;
			}
		}
	}
	
	/**
	 * Invokes the LGE method via reflection, since it is not part of the standard SDK.
	 * 
	 * @return The path of the LGE sd card, or null if the method could not be invoked.
	 */
	private File getExternalAddStorageDirectoryLg(Context context) {
		try {
			// Both methods are static and take no arguments, hence the null receiver and null
			// argument array.
			return (File)lgGetMethod.invoke(null, (Object[])null);
		} catch (IllegalArgumentException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageDirectory", e);
		} catch (IllegalAccessException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageDirectory", e);
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageDirectory", e);
		}
		
		return null;
	}
}
