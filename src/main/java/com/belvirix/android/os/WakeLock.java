package com.belvirix.android.os;

import android.os.PowerManager;

/**
 * Wraps a PowerManager.WakeLock, which counts references: each acquire needs its own release,
 * except a timed acquire, which also ends by itself.
 */
public class WakeLock {

	private final PowerManager.WakeLock wakeLock;

	WakeLock(PowerManager.WakeLock wakeLock) {
		this.wakeLock = wakeLock;
	}

	public void acquire() {
		wakeLock.acquire();
	}

	/**
	 * Released automatically after timeout milliseconds.
	 */
	public void acquire(long timeout) {
		wakeLock.acquire(timeout);
	}

	/**
	 * Releasing a lock that is not held throws a RuntimeException.
	 */
	public void release() {
		wakeLock.release();
	}

	public boolean isAcquired() {
		return wakeLock.isHeld();
	}
}
