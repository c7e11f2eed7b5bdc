package com.belvirix.android.os;

import android.content.Context;
import android.os.PowerManager;

/**
 * Creates wake locks from the PowerManager.
 */
public class PowerStateManager {

	/**
	 * A partial wake lock: the CPU keeps running, the screen may go off. It is not yet acquired.
	 */
	public WakeLock createWakeLock(Context context, String tag) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return new WakeLock(powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag));
	}
}
