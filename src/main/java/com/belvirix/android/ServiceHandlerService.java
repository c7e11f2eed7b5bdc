/*
 * Runs the start requests of a started service one at a time on a background HandlerThread, which
 * is created in onCreate and quit in onDestroy. onStart packs the start id and intent into a
 * Message; ServiceHandler unpacks it, calls the subclass's handleService, and then calls
 * finishStartingService unless shouldAutoShutdown is overridden to return false. Subclasses supply
 * the wake lock and its monitor object through IServiceLockManager, and the service refuses
 * binding by returning null from onBind.
 */
package com.belvirix.android;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.logging.Logger;

public abstract class ServiceHandlerService extends Service implements IServiceLockManager {
    private static Logger logger = Logger.getLogger(ServiceHandlerService.class.getName());

	private final String threadName;
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	protected final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		
		public void handleMessage(Message msg) {
		    int startId = msg.arg1;
			Intent intent = (Intent)msg.obj;
			handleService(startId, intent);
			if(shouldAutoShutdown()) {
			    logger.info("******>>>>> Shutting down " + threadName);
				finishStartingService(startId);
			}
			else {
			    logger.warning("******>>>>> " + threadName + " is not auto shutdown must release manually");			    
			}

		}
	}

	public ServiceHandlerService(String threadName) {
	    this.threadName = threadName;
	}

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}
	
	@Override
	public void onDestroy() {
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected boolean shouldAutoShutdown() {
	    return true;
	}
	
	protected abstract void handleService(int startId, Intent intent);

	protected ServiceHandler getServiceHandler() {
		return mServiceHandler;
	}
	
	/**
	 * stopSelfResult stops the service only when startId is the latest start it received, so with
	 * starts 1 and 2 queued, finishing 1 keeps the service and wake lock, and finishing 2 stops
	 * the service and releases the lock once.
	 */
	protected void finishStartingService(int startId) {
		synchronized (getStartingServiceSync()) {
			boolean stopped = stopSelfResult(startId);
			if(getStartingServiceLock() != null) {
				if (stopped) {
					logger.info("******>>>>> Stopping service and releasing wakelock " + getStartingServiceLock().toString());
					getStartingServiceLock().release();
				}
				else {
				    logger.info("******>>>>> Not stopping " + threadName + " stopSelfResult()  returned false");
				}
			}
			else {
			    logger.info("******>>>>> No wake look to realease");
			}
		}
	}
}
