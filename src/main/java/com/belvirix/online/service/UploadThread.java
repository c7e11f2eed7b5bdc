package com.belvirix.online.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.TrafficStats;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.util.ProgressListener;

import java.io.IOException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task which executes a given {@link UploadInfo}: uploading each of its
 * parts through its uploader and storing the final status in the database.
 */
public class UploadThread extends Thread {
	private static final Logger logger = Logger.getLogger(UploadThread.class.getName());
	
	/**
     * State for the entire upload operation
     */
    static class State {
        // these are used to determine retry time
        public boolean countRetry = false;
        /**
         * This holds milliseconds once handleServiceUnavailable has set it; otherwise it stays 0.
         */
        public int retryAfter = 0;

        // used to track bytes uploaded for each part
        public long currentBytes;
        public long bytesNotified;
        public long lastNotifTime;

        public State() {
        }
    }
	
    /**
     * This is shared by all upload threads and is only used to add jitter to Retry-After.
     */
    private static Random sRandom = new Random(SystemClock.uptimeMillis());

    private UploadInfo info;
    
    private Context context;

    public UploadThread(Context context, UploadInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        PowerManager.WakeLock wakeLock = null;
        // It defaults to STATUS_UNKNOWN_ERROR so that an unchecked exception escaping the try still
        // records it in the finally block.
        int finalStatus = UploadsContract.STATUS_UNKNOWN_ERROR;
        
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        final State state = new State();
        String errorMsg = null;
        try {
            // The partial wake lock keeps the CPU on for the whole upload and is released in the
            // finally block.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
                    UploadThread.class.getSimpleName());
            wakeLock.acquire();

            TrafficStats.setThreadStatsTag(info.uploader.getTrafficStatsTag());
            logger.info("Starting upload for id: " + info.id);

            boolean finished = false;
            // Parts are uploaded one at a time until getActivePart returns null; a
            // StopRequestException leaves the current part unmarked and ends the loop.
            while (!finished) {
                UploadInfo.PartInfo partInfo = info.getActivePart();
                if (partInfo == null) {
                    finished = true;
                } else {
                    // reset the part status to uploading in the database before uploading it
                    if (partInfo.status != UploadsContract.PART_STATUS_UPLOADING) {
                        partInfo.updateStatus(context.getContentResolver(), UploadsContract.PART_STATUS_UPLOADING);
                    }

                    // Resetting these per part makes reportProgress throttle from the start of
                    // this part, with no carry-over from the one before.
                    state.currentBytes = 0L;
                    state.lastNotifTime = 0L;
                    state.bytesNotified = 0L;
                    logger.info("Uploading part " + partInfo.getUri());
                    executeUpload(context.getContentResolver(), partInfo, state);
                    
                    // The part is marked complete only if executeUpload returned normally.
                    partInfo.updateStatus(context.getContentResolver(), UploadsContract.PART_STATUS_COMPLETE);
                }
            }

            // Set upload as successful! If we reach this point there has been no exception
            finalStatus = UploadsContract.STATUS_SUCCESS;
            logger.info("Upload complete for id: " + info.id);
        } catch (StopRequestException error) {
            errorMsg = error.getMessage();
            String msg = "Aborting request for upload " + info.id + ": " + errorMsg;
            logger.warning(msg);
            finalStatus = error.finalStatus;
        } finally {
            TrafficStats.clearThreadStatsTag();
            // This runs after success and failure alike, writing the status, retry count and error
            // before the upload is dequeued.
            notifyUploadCompleted(finalStatus, state.countRetry, state.retryAfter, errorMsg);
            
            // now upload is complete, we can send the completed intent
            logger.info("Sending notification complete on " + info.id + ": " + info.title);

            UploadHandler.getInstance().dequeueUpload(info.id);

            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
    
    /**
     * Upload a single part through the uploader and translate
     * its errors into a {@link StopRequestException}.
     *
     * @throws StopRequestException if an error occurred that should stop the upload
     */
    private void executeUpload(ContentResolver contentResolver, final UploadInfo.PartInfo partInfo, 
            final State state)
            throws StopRequestException {
        // checkConnectivity will check the connection state and
        // whether it is ok to upload with the current 
        // network type. 
        checkConnectivity();

        logger.finest("Starting upload to " + info.uploader.getName());

        try {
            logger.finest("Part " + partInfo.id + " file: " + partInfo.localFile);

            // destinationData is shared by all parts, so the previous part's bundle is removed, or
            // a part without bundleData would send it.
            info.destinationData.remove("part_bundle_data");
            if (partInfo.bundleData != null) {
                info.destinationData.putBundle("part_bundle_data", partInfo.bundleData);
            }
            
            info.uploader.upload(context, 
                    partInfo.localFile,
                    info.destinationData, 
                    new ProgressListener() {
                
                @Override
                public void onProgress(long progress, long max) {
                    state.currentBytes = progress;
                    reportProgress(contentResolver, partInfo, state);
                }
            });
            
        } catch (UploaderRetryException e) {
            // The subclasses are caught before UploaderException so that they get their own retry
            // and HTTP handling.
            handleUploadRetry(state, e.getStatusCode());
        } catch (UploaderHttpResponseException e) {
            handleExceptionalHttpStatus(state, e);
        } catch (UploaderException e) {
            logger.log(Level.SEVERE, "Uploader threw exception", e);
            throw new StopRequestException(UploadsContract.STATUS_UNKNOWN_ERROR, "Unknown uploader error", e);
        } catch (IOException e) {
            // The status for an I/O error depends on the network state and on how many attempts
            // have already failed.
            throw new StopRequestException(getFinalStatusForHttpError(state),
                    "while trying to execute request: " + e.toString(), e);
        }
        logger.finest("Upload of " + info.uploader.getName() + " complete");
    
    }

    /**
     * Returns the final status after an I/O error, depending on the
     * network state and the number of failed attempts.
     */
    private int getFinalStatusForHttpError(State state) {
        int networkUsable = info.checkCanUseNetwork();
        int status;
        // Network states too small for the upload's size map to queued for Wi-Fi, any other
        // unusable state to waiting for a network, and a usable network means a retry or, after
        // MAX_UPLOAD_RETRIES failures, a data error.
        if (networkUsable != UploadInfo.NETWORK_OK) {
            switch (networkUsable) {
                case UploadInfo.NETWORK_UNUSABLE_DUE_TO_SIZE:
                case UploadInfo.NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE:
                    status = UploadsContract.STATUS_QUEUED_FOR_WIFI;
                    break;
                    
                default:
                    status = UploadsContract.STATUS_WAITING_FOR_NETWORK;
                    break;
            }
        } else {
            // numFailed counts earlier failures; notifyThroughDatabase increments it only when
            // countRetry is set.
            if (info.numFailed < Constants.MAX_UPLOAD_RETRIES) {
                state.countRetry = true;
                status = UploadsContract.STATUS_WAITING_TO_RETRY;
            } else {
                logger.warning("Reached max retries for " + info.id);
                status = UploadsContract.STATUS_HTTP_DATA_ERROR;
            }
        }
        return status;
    }

    /**
     * Report progress through the database if necessary.
     */
    private void reportProgress(ContentResolver contentResolver, UploadInfo.PartInfo partInfo, 
            final State state) {
        long now = System.currentTimeMillis();
        // Both limits must be passed: more than MIN_PROGRESS_STEP new bytes and more than
        // MIN_PROGRESS_TIME ms since the last write. Since lastNotifTime starts at 0, the first
        // write of a part only needs the byte limit.
        if (state.currentBytes - state.bytesNotified > Constants.MIN_PROGRESS_STEP &&
                now - state.lastNotifTime > Constants.MIN_PROGRESS_TIME) {
            partInfo.updateProgress(contentResolver, state.currentBytes);
            state.bytesNotified = state.currentBytes;
            state.lastNotifTime = now;
        }
    }

    /**
     * Check if upload can be made
     * 
     * @throws StopRequestException if the network cannot be used
     */
    private void checkConnectivity() throws StopRequestException {
        int networkUsable = info.checkCanUseNetwork();
        if (networkUsable != UploadInfo.NETWORK_OK) {
            int status = UploadsContract.STATUS_WAITING_FOR_NETWORK;
            // Here only a network type the requester disallows waits for Wi-Fi, and every other
            // unusable state waits for a network.
            if (networkUsable == UploadInfo.NETWORK_TYPE_DISALLOWED_BY_REQUESTOR) {
                status = UploadsContract.STATUS_QUEUED_FOR_WIFI;
            }
            throw new StopRequestException(status, info.getLogMessageForNetworkError(networkUsable));
        }
    }

    private void handleUploadRetry(final State state, int statusCode) throws StopRequestException {
        if (info.numFailed < Constants.MAX_UPLOAD_RETRIES) {
            state.countRetry = true;
            // same as Retry-After of 0
            state.retryAfter = 0;
            throw new StopRequestException(UploadsContract.STATUS_WAITING_TO_RETRY,
                    "Uploader signalled retry, will retry later");
        } else {
            // Once retries are used up, the status code carried by the uploader becomes the final
            // status.
            throw new StopRequestException(statusCode,
                    "Http Error " + statusCode);
        }
    }

    private void handleExceptionalHttpStatus(final State state, UploaderHttpResponseException e)
            throws StopRequestException {
        int statusCode = e.getHttpStatus();
        // handleServiceUnavailable always throws, so the throw below is reached only for other
        // codes or after MAX_UPLOAD_RETRIES failures.
        if (statusCode == 503 && info.numFailed < Constants.MAX_UPLOAD_RETRIES) {
            handleServiceUnavailable(state, e);
        }
        throw new StopRequestException(statusCode,
                "Http Error " + statusCode);
    }

    /**
     * Handle a 503 Service Unavailable status by processing the Retry-After
     * header.
     */
    private int handleServiceUnavailable(final State state, UploaderHttpResponseException e)
        	throws StopRequestException {
        logger.info("Got HTTP response code 503");
        // This is set before the header is read, so a 503 counts as a failure even without
        // Retry-After.
        state.countRetry = true;
    
        // Retry-After is read as a number of seconds
        if (e.hasResponseHeaders() && e.getResponseHeaders().getRetryAfter() != null) {
            try {
            	
                logger.info("HTTP 503: Retry-After: " + e.getResponseHeaders().getRetryAfter());
                
                state.retryAfter = Integer.parseInt(e.getResponseHeaders().getRetryAfter());
            
                // Negative values become 0, 0 to 29 becomes MIN_RETRY_AFTER (30 s), and above
                // MAX_RETRY_AFTER (a day) becomes MAX_RETRY_AFTER; then 0 to 30 s of jitter is added
                // and the total is converted to ms. For example, a header of "10" gives 30 plus a
                // jitter of 7, which is 37000 ms.
                if (state.retryAfter < 0) {
                    state.retryAfter = 0;
                } else {
                    if (state.retryAfter < Constants.MIN_RETRY_AFTER) {
                        state.retryAfter = Constants.MIN_RETRY_AFTER;
                    } else if (state.retryAfter > Constants.MAX_RETRY_AFTER) {
                        state.retryAfter = Constants.MAX_RETRY_AFTER;
                    }
                }
                state.retryAfter += sRandom.nextInt(31);
                state.retryAfter *= 1000;
            } catch (NumberFormatException ex) {
            	// ignored - retryAfter stays 0 in this case.
            }
        }
        throw new StopRequestException(UploadsContract.STATUS_WAITING_TO_RETRY,
                "503 Service Unavailable, will retry later");
    }
    
    /**
     * Finish upload. Stores the status in the database and sends the
     * completion intent if the upload is completed.
     */
    private void notifyUploadCompleted(int status, boolean countRetry, int retryAfter,
            String errorMsg) {
        notifyThroughDatabase(status, countRetry, retryAfter, errorMsg);
        // The completion intent is sent only for completed statuses, after the database write.
        if (UploadsContract.isStatusCompleted(status)) {
            info.sendIntentIfRequested();
        }
    }

    /**
     * Updates the {@link UploadInfo} status into database
     */
    private void notifyThroughDatabase(int status, boolean countRetry, int retryAfter,
            String errorMsg) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        
        long now = System.currentTimeMillis();
        values.put("lastmodified", now);
        // The in-memory lastMod is kept equal to the value written.
        info.lastMod = now;
        
        values.put("retryafter", retryAfter);
        // Only a counted retry increments numfailed; any other outcome, success included, resets
        // it to 0.
        if (!countRetry) {
            values.put("numfailed", 0);
        } else {
            values.put("numfailed", info.numFailed + 1);
        }
        
        // An empty message leaves any earlier error_msg in the row.
        if (!TextUtils.isEmpty(errorMsg)) {
            values.put("error_msg", errorMsg);
        }

        context.getContentResolver().update(info.getUploadUri(), values, null, null);
    }
}
