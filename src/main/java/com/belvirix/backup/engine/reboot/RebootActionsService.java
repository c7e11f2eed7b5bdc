/*
 * Runs the pending post-reboot actions on a background HandlerThread once the boot receiver starts
 * this service. onStart routes java.util.logging output to logcat and posts a message that is
 * handled two seconds later. handleMessage asks a fresh RebootManager for the pending actions and
 * calls prepare on all of them, runAction on those not flagged failed, and cleanup on all. It then
 * disables the boot receiver and stops the service for that start id.
 */
package com.belvirix.backup.engine.reboot;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.belvirix.android.diagnostics.LogCatHandler;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RebootActionsService extends Service {
    private final static String TAG = RebootActionsService.class.getSimpleName();
    private static final long SEND_DELAY = 2000;

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    public RebootActionsService() {
        // The thread and its looper are created when the service object is constructed, so every
        // message this service posts is handled off the main thread.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // quit() ends the loop without handling queued messages, so a message still waiting out
        // its delay is dropped.
        mServiceLooper.quit();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "RebootActionsService received " + intent);

        enableLogging();

        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        // SEND_DELAY is in milliseconds, so the work starts 2000 ms after this start request.
        mServiceHandler.sendMessageDelayed(msg, SEND_DELAY);
    }

    private void enableLogging() {
        Logger spriteLogger = Logger.getLogger("");

        // Removing every existing root handler before adding the logcat one keeps repeated starts
        // from stacking duplicate handlers. Level ALL on the root lets every record through,
        // including RebootManager's info logs.
        Handler[] handlers = spriteLogger.getHandlers();
        for(int i = 0; i < handlers.length; i++) {
            spriteLogger.removeHandler(handlers[i]);
        }

        spriteLogger.addHandler(new LogCatHandler("Sprite Backup"));
        spriteLogger.setLevel(Level.ALL);
    }

    protected final class ServiceHandler extends android.os.Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int startId = msg.arg1;
            Intent intent = (Intent)msg.obj;
            RebootManager rebootManager = new RebootManager();
            List<PostRebootAction> actions = rebootManager.getPendingActions(RebootActionsService.this);

            for (PostRebootAction rebootAction: actions) {
                try {
                    Log.i(TAG, "Calling prepare() on reboot action " + rebootAction);
                    rebootAction.prepare();
                }
                catch (Exception e) {
                    Log.e(TAG, "There was an error processing reboot action prepare", e);
                    // A failure in prepare marks the action so the run pass skips it, though
                    // cleanup still runs for it.
                    rebootAction.flagFailed();
                }
            }

            for (PostRebootAction rebootAction: actions) {
                try {
                    if (!rebootAction.hasFailed()) {
                        Log.i(TAG, "Calling runAction() on reboot action " + rebootAction);
                        rebootAction.runAction();
                    }
                    else {
                        Log.i(TAG, "Skipping failed reboot action " + rebootAction);
                    }
                }
                catch (Exception e) {
                    // A failure in runAction is only logged; the action is not flagged and still
                    // gets cleanup, which for the launcher action deletes its data file.
                    Log.e(TAG, "There was an error processing reboot action", e);
                }
            }

            for (PostRebootAction rebootAction: actions) {
                try {
                    Log.i(TAG, "Calling cleanup() on reboot action " + rebootAction);
                    rebootAction.cleanup();
                }
                catch (Exception e) {
                    Log.e(TAG, "There was an cleaning up reboot action", e);
                }
            }

            //Now that we finished with all the pending actions lets stop receiving the boot event.
            rebootManager.enablePostBootReceiver(RebootActionsService.this, false);

            // With this startId the service stops only if no later start request has arrived,
            // which the returned boolean reports.
            boolean res = stopSelfResult(startId);
            Log.i(TAG, "Stop request stopSelfResult() returned " + res);
        }
    }
}
