/*
 * Keeps the device awake during an operation: begin acquires a wake lock. cleanup acquires a
 * second lock with a 15000 argument before releasing the first, so the two locks overlap. cleanup
 * must follow begin, since wakeLock is only set there, and end does nothing.
 */
package com.belvirix.backup.engine;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.os.PowerStateManager;
import com.belvirix.android.os.WakeLock;

public class DefaultOperationActions implements IOperationActions {
	private WakeLock wakeLock;
	private WakeLock delayLock;
	
	private final Context context;
	private final PowerStateManager powerStateManager;
	
	@Inject
	public DefaultOperationActions(Context operationContext, 
								   PowerStateManager powerStateManager) {
		this.context = operationContext;
		this.powerStateManager = powerStateManager;
	}
	
	@Override
	public void begin() {
		wakeLock = 
			powerStateManager.createWakeLock(context, "SpriteOperationActions");
		
		wakeLock.acquire();
	}

	@Override
	public void cleanup() {
		delayLock = 
			powerStateManager.createWakeLock(context, "SpriteOperationCleanup");
		
		delayLock.acquire(15000L);
		wakeLock.release();
	}

	@Override
	public void end() {
		
	}
}
