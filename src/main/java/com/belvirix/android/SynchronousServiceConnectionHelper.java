/*
 * Turns the asynchronous bind of ServiceConnectionHelper into a blocking call that returns the
 * service's IBinder, or null when binding fails. The connect callback stores the binder and
 * signals a condition under a lock created fresh for each call, while the caller waits on that
 * condition for up to ten seconds; a timeout clears supported. It must not run on the thread that
 * delivers ServiceConnection callbacks, normally the main thread, or the wait would block that
 * delivery until it times out.
 */
package com.belvirix.android;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belvirix.util.Action;
import com.belvirix.util.ActionUnary;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SynchronousServiceConnectionHelper extends ServiceConnectionHelper {
	private static final Logger logger = Logger.getLogger(SynchronousServiceConnectionHelper.class.getName());
	
	private IBinder binderResult = null;

	ReentrantLock connectedLock;
	Condition connectedCond;
	boolean connected;

	public IBinder connectSynchronous(Context context, Intent service) {

		connectedLock = new ReentrantLock();
		connectedCond = connectedLock.newCondition();

		connected = false;

		super.connect(context, service, new ActionUnary<IBinder> () {
			@Override
			public void execute(IBinder arg) {
				// Reading the field once keeps lock and unlock on the same object even if another
				// connectSynchronous call replaces it.
				ReentrantLock localLock = connectedLock;
				localLock.lock();
				try {
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Signalling connected condition in thread " + Thread.currentThread().getId());	
					}
					binderResult = arg;
					connected = true;
					connectedCond.signal();
				} finally {
					localLock.unlock();
				}	    
			}}, 
			new Action() {
				@Override
			public void execute() throws Exception {

			}}
		);

		if (!super.isSupported()) {
			return null;
		}
		
		boolean retry = true;
		while (retry) {
			try {
				retry = false;
				ReentrantLock localLock = connectedLock;
				localLock.lock();

				try {
					// The connected flag covers a callback that fires before this thread starts
					// waiting, whose signal would otherwise go unseen.
					if (!connected) {
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("About to await connected condition in thread " + Thread.currentThread().getId());	
						}
						if (!connectedCond.await(10, TimeUnit.SECONDS)) {
							supported = false;
							logger.warning("Timeout waiting for service connection");	
						}
						else if (binderResult == null) {
							throw new IllegalStateException("binderResult has not been set");
						}
					}
					else {
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Already connected not going to wait in thread " + Thread.currentThread().getId());	
						}
					}

				} finally {
					localLock.unlock();
				}	    
			}
			catch (InterruptedException ex) {
				// An interrupt restarts the wait with a fresh ten-second window.
				retry = true;
			}
		}

		return binderResult;
	}
}
