/*
 * Reports the mount state of the LGE additional storage. It calls a reflected Environment method
 * that returns a state string, then maps that string through the shared translation in
 * SdkMountStateQuery.
 */
package com.belvirix.android.storage.detection;

import android.content.Context;

import com.belvirix.android.storage.MountState;
import com.belvirix.android.storage.MountStateQuery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LgApiMountStateQuery implements MountStateQuery {
	private static final Logger logger = Logger.getLogger(LgApiMountStateQuery.class.getName());

	/**
	 * Static method found by LgApiDetectionStrategy's probe; it is invoked with a null receiver
	 * and no arguments.
	 */
	private final Method lgStateMethod;
	
	public LgApiMountStateQuery(Method lgStateMethod) {
		this.lgStateMethod = lgStateMethod;
	}
	
	@Override
	public MountState getMountState(Context context) {
		return SdkMountStateQuery.getMountStateFromString(getExternalStorageStateLg());
	}
	
	private String getExternalStorageStateLg() {
		try {
			return (String)lgStateMethod.invoke(null, (Object[])null);
		} catch (IllegalArgumentException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageState", e);
		} catch (IllegalAccessException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageState", e);
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageState", e);
		}
		
		// After a failure is logged, a non-null string is returned so that
		// getMountStateFromString, which calls equals on its argument, still runs.
		return "";
	}
}
