/*
 * Supplies the wake lock and monitor used when a started service finishes.
 */
package com.belvirix.android;

import android.os.PowerManager;

public interface IServiceLockManager {
	PowerManager.WakeLock getStartingServiceLock();
	Object getStartingServiceSync(); 
}
