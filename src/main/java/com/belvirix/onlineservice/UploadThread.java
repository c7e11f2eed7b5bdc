/*
 * Runs one upload job on its own background-priority thread. It holds a partial wake lock while
 * the job's upload manager sends the destination data, then maps the outcome or the caught
 * exception to a numeric status. That status, a retry delay and a failure count are written to the
 * upload's content-provider row, and the job info is then asked to send its intent. The finally
 * block detaches the shared UploadInfo from this thread before anything is reported.
 */
package com.belvirix.onlineservice;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import com.belvirix.network.NetworkHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UploadThread extends Thread {

    Logger logger = Logger.getLogger(UploadThread.class.getName());

    private Context context;
    private UploadInfo info;

    public UploadThread(Context context, UploadInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        logger.info("Upload Thread Started for id: " + this.info.id);

        // Starts at 491. Any caught exception that no branch below reassigns keeps this value, for
        // example an unlisted HTTP status, or a connection exception while the network is still
        // available.
        int finalStatus = 491;
        // Stays 0 unless the 503 branch sets it, and is written to the "retryafter" column
        // unchanged.
        int errorRetryAfter = 0;
        // When true, "numfailed" is stored as numFailed + 1. Otherwise it is reset to 0, which
        // includes success and every non-counted failure.
        boolean errorCountRetry = false;
        PowerManager.WakeLock wakeLock = null;

        try {
            PowerManager pm = (PowerManager) this.context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    UploadThread.class.getName());
            // Held across the whole upload so the CPU stays awake, and released in the finally
            // block.
            wakeLock.acquire();

            IUploadManager uploadManager = this.info.uploadManager;

            this.logger.finest("Starting upload to " + this.info.uploadManager.getDestinationName());
            uploadManager.uploadFile(context, this.info.destinationData);
            this.logger.finest("uploadFile complete to " + this.info.uploadManager.getDestinationName());

            finalStatus = 200;
        }
        catch (OnlineConnectionException e) {
            this.logger.log(Level.INFO, "OnlineConnectionException:", e);

            // A connection exception leads to 193 only when no network is available. The failure
            // count is not raised here.
            if (!NetworkHelper.isNetworkAvailable(this.context)) {
                finalStatus = 193;
            }
        }
        catch (OnlineException e) {
            if (e.hasHttpStatus())
            {
                switch (e.getHttpStatus()) {
                    case 413:
                        this.logger.info("File is too large for the selected location");

                        finalStatus = 413;
                        break;

                    case 419:
                        this.logger.info("Not enough space on the server to store the file");

                        finalStatus = 419;
                        break;

                    case 503:
                        // A 503 is retried only while fewer than five failures are recorded. With
                        // numFailed 4 this stores 193, a retryafter of 30000 and numfailed 5. The
                        // next 503, with numFailed 5, leaves the status at 491.
                        if (this.info.numFailed < 5) {
                            this.logger.finest("you builkdProvider return a HTTP status 503");

                            finalStatus = 193;
                            errorRetryAfter = 30000;
                            errorCountRetry = true;
                        }
                        break;

                    default:

                        
                        break;
                }
            }
            else if (!NetworkHelper.isNetworkAvailable(this.context)) {
                finalStatus = 193;

                this.logger.info("Network connection lost, retring upload");
            }
            else if (this.info.numFailed < 5) {
                this.logger.info("retry #" + (this.info.numFailed + 1) + " caused by " + e.toString());

                finalStatus = 193;
                errorCountRetry = true;
            }
            else {
                this.logger.log(Level.SEVERE, "Failed, reached max retries: ", e);

                finalStatus = 491;
            }
        }
        finally {
            this.logger.finest("Processing final cleanup of thread");

            // Cleared in finally so the job no longer points at this thread, whether the upload
            // succeeded or threw.
            this.info.hasActiveThread = false;
            this.info.uploadThread = null;

            wakeLock.release();
        }

        // Reached only after success or a caught OnlineException. An unchecked exception
        // propagates after the finally block and skips notification.
        notifyUploadCompleted(finalStatus, errorCountRetry, errorRetryAfter);
    }

    private void notifyUploadCompleted(int status, boolean errorCountRetry, int errorRetryAfter) {
        notifyThroughDatabase(status, errorCountRetry, errorRetryAfter);
        notifyThroughIntent();
    }

    /**
     * Updates the upload's row, addressed by its id appended to the Uploads content URI.
     */
    private void notifyThroughDatabase(int status, boolean errorCountRetry, int errorRetryAfter) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("lastmodified", System
                .currentTimeMillis());
        values.put("retryafter", errorRetryAfter);//can be 0 if not filled
        if (!errorCountRetry) {
            values.put("numfailed", 0);
        }
        else {
            values.put("numfailed", (this.info.numFailed + 1));
        }

        this.context.getContentResolver().update(ContentUris.withAppendedId(Online.Uploads.CONTENT_URI, this.info.id), values, null, null);
    }

    private void notifyThroughIntent() {
        // Builds the same row URI that the database update used, here by string concatenation.
        Uri uri = Uri.parse(Online.Uploads.CONTENT_URI + "/" + this.info.id);
        this.info.sendIntentIfRequested(uri, context);
    }
}
