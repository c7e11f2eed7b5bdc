package com.belvirix.online.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.collections.Maps;
import com.belvirix.online.service.uploader.UploaderFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.inject.Inject;

import roboguice.service.RoboService;

/**
 * Performs the background upload for requested uploads.
 */
public class UploadService extends RoboService {
	private static final Logger logger = Logger.getLogger(UploadService.class.getName());
	
    private NotificationManager notificationManager;

    @Inject
    private UploaderFactory uploaderFactory;
    
    /**
     * The Observer to get notified when the content of upload provider changes.
     */
    private UploadManagerContentObserver observer;
    
	/**
     * Observes changes to the uploads table
     */
    private class UploadManagerContentObserver extends ContentObserver {
        /**
         * The Handler binds to the creating thread's looper, so onChange runs on the thread that
         * built the observer in onCreate.
         */
        public UploadManagerContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateFromProvider();
        }
    }

    /**
     * List of uploads
     */
    private Map<Long, UploadInfo> uploads = Maps.newHashMap();
    /**
     * Set when an update from the provider has been requested and
     * not yet picked up by the update thread.
     */
    private boolean pendingUpdate;
    
    /**
     * The thread that updates the internal contents of the service
     * as uploads change.  It's run whenever we're notified
     * that the uploads provider has changed.
     */
    private UpdateThread updateThread;
    private UploadNotification notifier;
	
    @Override
    public void onCreate() {
        super.onCreate();

        observer = new UploadManagerContentObserver();
        // With descendants set to true, a change to any single upload row under this URI also
        // triggers a re-read.
        getContentResolver().registerContentObserver(
                UploadsContract.Upload.getContentUri(), true, observer);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications left from an earlier run are cleared here, and the update pass rebuilds
        // them from the provider.
        notificationManager.cancelAll();
        
        notifier = new UploadNotification(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
    	throw new UnsupportedOperationException("Cannot bind to Upload Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int returnValue = super.onStartCommand(intent, flags, startId);
        logger.fine("Service onStart");

        // Every start request forces a fresh pass over the provider.
        updateFromProvider();

        return returnValue;
    }

    @Override
    public void onDestroy() {
        // Only the observer is removed here; a running UpdateThread finishes its current pass on
        // its own.
        getContentResolver().unregisterContentObserver(observer);
        logger.fine("Service onDestroy");
        super.onDestroy();
    }

    /**
     * Requests an update from the content provider, starting the update thread if needed
     */
    private void updateFromProvider() {
        // This uses the same lock under which UpdateThread checks pendingUpdate and clears
        // updateThread, so a request is either picked up by the running thread or starts a new
        // one, and is never lost.
        synchronized (this) {
            pendingUpdate = true;
            if (updateThread == null) {
                updateThread = new UpdateThread();
                updateThread.start();
            }
        }
    }

    // This must be called while synchronized on this.uploads
    private UploadInfo insertUploadLocked(UploadInfo.Reader reader, long now) {
        UploadInfo info = reader.newUploadInfo(this, uploaderFactory);
        // Entries are keyed by the provider row id, which is also used as the notification id.
        uploads.put(info.id, info);

        logger.fine("processing inserted upload " + info.id);
        info.startIfReady(now);

        return info;
    }

    // This must be called while synchronized on this.uploads
    private void updateUpload(
            UploadInfo.Reader reader, UploadInfo info, long now) {
        int oldVisibility = info.visibility;
        int oldStatus = info.status;

        reader.updateFromDatabase(uploaderFactory, info);

        // A completed upload whose visibility moved away from VISIBILITY_VISIBLE_NOTIFY_COMPLETED
        // drops its notification.
        boolean lostVisibility =
            oldVisibility == UploadsContract.VISIBILITY_VISIBLE_NOTIFY_COMPLETED &&
            info.visibility != UploadsContract.VISIBILITY_VISIBLE_NOTIFY_COMPLETED &&
            UploadsContract.isStatusCompleted(info.status);

        // This is true only on the pass where the status first becomes completed.
        boolean justCompleted =
            !UploadsContract.isStatusCompleted(oldStatus) && UploadsContract.isStatusCompleted(info.status);

        if (justCompleted || lostVisibility) {
            notificationManager.cancel((int) info.id);
        }

        info.startIfReady(now);
    }
    
    // This must be called while synchronized on this.uploads
    private void deleteUploadLocked(long id) {
        UploadInfo info = uploads.get(id);

        // An entry whose row vanished while still running is set to canceled before it is
        // dropped.
        if (info.status == UploadsContract.STATUS_RUNNING) {
            info.status = UploadsContract.STATUS_CANCELED;
        }
        notificationManager.cancel((int) info.id);

        uploads.remove(info.id);
    }
    
    /**
     * Synchronizes the in-memory uploads with the provider until no update is pending.
     */
    private class UpdateThread extends Thread {
        public UpdateThread() {
            super("Upload Thread");
        }

        @Override
        public void run() {
        	// These hold the result of the last pass, which decides on exit whether to stop the
        	// service and when to wake up.
        	boolean keepService = false;
            long wakeUp = Long.MAX_VALUE;

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Test for the absence of more jobs to service. 
            for (;;) {
                synchronized (UploadService.this) {
                    // At most one UpdateThread may exist; the one in updateThread must always be
                    // this thread.
                    if (updateThread != this) {
                        throw new IllegalStateException(
                                "multiple UpdateThreads in UploadService");
                    }
                    // The thread exits only under the lock and only with no pending request;
                    // clearing updateThread first lets the next request start a fresh thread.
                    if (!pendingUpdate) {
                        updateThread = null;
                        if (!keepService) {
                            // The service stops when no entry needs it, but an alarm can still be
                            // set to restart it later through UploadReceiver.
                            stopSelf();
                        }
                        if (wakeUp != Long.MAX_VALUE) {
                            scheduleAlarm(wakeUp);
                        }
                        return;
                    }
                    // The flag is cleared before the provider is read, so a change made during
                    // this pass causes one more loop.
                    pendingUpdate = false;
                }

                // The uploads lock is held for the whole pass, covering the read, inserts, deletes
                // and the notifier update.
                synchronized (uploads) {
                	// get now in order to know if a delayed retry should be attempted
                	long now = System.currentTimeMillis();
                	// this set keeps track of uploads that are no longer in the provider
                    Set<Long> idsNoLongerInDatabase = new HashSet<Long>(uploads.keySet());

                    // remember whether any entry still needs the service to keep running
                    keepService = false;
                    wakeUp = Long.MAX_VALUE;
                    
                    Cursor cursor = getContentResolver().query(UploadsContract.Upload.getContentUri(),
                            null, null, null, null);
                    if (cursor == null){
                        // With a null cursor the pass is skipped without deleting entries, and the
                        // loop exits unless another update is pending.
                        continue;
                    }

                    try {
                        UploadInfo.Reader reader =
                                new UploadInfo.Reader(getContentResolver(), cursor);
                        int idColumn = cursor.getColumnIndexOrThrow("_id");
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            final long id = cursor.getLong(idColumn);
                            idsNoLongerInDatabase.remove(id);

                            UploadInfo info = uploads.get(id);
                            if (info != null) {
                                updateUpload(reader, info, now);
                            } else {
                                info = insertUploadLocked(reader, now);
                            }

                            if (info.hasCompletionNotification()) {
                                keepService = true;
                            }

                            // A result of 0 means act now and keep running; a positive result is a
                            // delay in ms, and the smallest one wins; negative results are
                            // ignored. For example, delays of 5000 and 60000 schedule the alarm
                            // 5000 ms from now.
                            long next = info.nextAction(now);
                            if (next == 0) {
                                keepService = true;
                            } else if (next > 0 && next < wakeUp) {
                                wakeUp = next;
                            }
                        }
                    } finally {
                        cursor.close();
                    }

                    // Rows missing from the provider are removed only after the cursor is closed.
                    for (Long id : idsNoLongerInDatabase) {
                        deleteUploadLocked(id);
                    }
                    
                    // Notifications are recomputed from the whole map on every pass.
                    notifier.updateNotifications(uploads.values());
                }
            }
        }

        /**
         * Schedules a wakeup broadcast so that pending uploads are retried
         * after the given delay.
         */
        private void scheduleAlarm(long wakeUp) {
            // wakeUp is a delay, not a time; the current time is added below.
            AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarms == null) {
            	logger.warning("couldn't get alarm manager");
                return;
            }

            logger.fine("scheduling retry in " + wakeUp + "ms");

            Intent intent = new Intent("com.belvirix.intent.action.UPLOAD_WAKEUP");
            // The explicit class name sends the wakeup broadcast only to UploadReceiver.
            intent.setClassName(
                    UploadService.this.getPackageName(), UploadReceiver.class.getName());
            alarms.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + wakeUp,
                    PendingIntent.getBroadcast(UploadService.this, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT));
        }
    }
}
