/*
 * Keeps an in-memory copy of one upload row and decides when that upload may run. Reader copies a
 * cursor row into the fields, turning the Base64 data column back into a Bundle and picking an
 * Uploader from the destination. startIfReady checks isReadyToStart, which looks at the shared
 * UploadHandler queue, the status, the retry backoff from restartTime and the network checks from
 * checkCanUseNetwork. It then marks the row running in the content provider and hands the object
 * to UploadHandler, which calls startUploadThread when a slot frees. PartInfo and getActivePart
 * read and update the upload's part rows through the same resolver.
 */
package com.belvirix.online.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.online.service.uploader.Uploader;
import com.belvirix.online.service.uploader.UploaderFactory;
import com.belvirix.text.IndentingPrintWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.logging.Logger;

public class UploadInfo {
    // network connectivity state
    public static final int NETWORK_OK = 1;
    /**
     * Together with NETWORK_OK above, these are the results of checkCanUseNetwork; of the failures
     * it returns only no connection, blocked, roaming and type disallowed, while the two size
     * codes only get log text in getLogMessageForNetworkError.
     */
    public static final int NETWORK_NO_CONNECTION = 2;
    public static final int NETWORK_UNUSABLE_DUE_TO_SIZE = 3;
    public static final int NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE = 4;
    public static final int NETWORK_CANNOT_USE_ROAMING = 5;
    public static final int NETWORK_TYPE_DISALLOWED_BY_REQUESTOR = 6;
    public static final int NETWORK_BLOCKED = 7;
	
	private static final Logger logger = Logger.getLogger(UploadInfo.class.getName());
	/**
	 * One generator shared by every instance, seeded from uptime, so each upload draws its own
	 * fuzz.
	 */
	private static Random sRandom = new Random(SystemClock.uptimeMillis());
    /**
     * Gives access to the content resolver, connectivity service and broadcasts, and is passed on
     * to each UploadThread.
     */
    private Context context;
	
	public long id;
    public String title;
    public String description;

    public Uploader uploader;
    public String destination;
    public Bundle destinationData;
    /**
     * Holds an UploadsContract status code; isReadyToStart also treats 0 as startable.
     */
    public int status;
    public long bytesUploaded;
    public long totalBytes;
    /**
     * Base time for retries: restartTime adds either retryAfter or the backoff delay in
     * milliseconds to it.
     */
    public long lastMod;
    /**
     * Failure count that sets the backoff exponent in restartTime; 0 means the upload may start at
     * once.
     */
    public int numFailed;
    public long retryAfter;
    /**
     * Bit mask tested in checkIsNetworkTypeAllowed: 1 allows mobile, 2 allows Wi-Fi, and -1 allows
     * every type.
     */
    public int allowedNetworkTypes;
    public boolean allowRoaming;
    public int visibility;
	
    public String packageName;
	/**
	 * Random 0 to 1000 inclusive, fixed for the object's life, added to the 1000 ms per second of
	 * backoff so uploads that failed together do not all retry at the same instant.
	 */
	protected int fuzz;

    public UploadInfo(final Context context) {
    	this.context = context;
    	this.fuzz = sRandom.nextInt(1001);
    }
    
    /**
     * Reads the cursor's current row only; the caller positions the cursor and owns its lifetime.
     */
    public static class Reader {

        private ContentResolver resolver;
        private Cursor cursor;

        public Reader(final ContentResolver contentResolver,final Cursor cursor) {
            resolver = contentResolver;
            this.cursor = cursor;
        }

        public UploadInfo newUploadInfo(final Context context, final UploaderFactory uploaderFactory) {
            UploadInfo info = new UploadInfo(context);
            updateFromDatabase(uploaderFactory, info);
            return info;
        }

        /**
         * Overwrites every field of an existing object in place from the current row; a missing
         * column makes getColumnIndexOrThrow throw before later fields are set.
         */
        public void updateFromDatabase(final UploaderFactory uploaderFactory,final UploadInfo info) {
            info.id = getLong("_id");
            info.title = getString("title");
            info.description = getString("description");
            
            info.destination = getString("destination");

        	// The data column holds Base64 text of a marshalled Parcel; the bytes are copied into
        	// a fresh parcel that is recycled once the Bundle is read.
        	byte[] data = Base64.decode(getString("data"), Base64.DEFAULT);
        	Parcel parcel = Parcel.obtain();
        	parcel.unmarshall(data, 0, data.length);
        	// unmarshall leaves the read position at the end of the data, so it is rewound or
        	// readFromParcel would find nothing to read.
        	parcel.setDataPosition(0);

        	info.destinationData = new Bundle();
        	info.destinationData.readFromParcel(parcel);
        	parcel.recycle();
        	
        	// Runs after destination is set, since the factory picks the uploader from that
        	// string.
        	info.uploader = uploaderFactory.create(info.destination);
        	
            info.status = getInt("status");
            info.bytesUploaded = getLong("bytes_uploaded");
            info.totalBytes = getLong("total_bytes");
            info.lastMod = getLong("lastmodified");
            info.numFailed = getInt("numfailed");
            info.retryAfter = getLong("retryafter");
            info.allowedNetworkTypes = getInt("allowed_network_types");
            // Stored as an int column; any nonzero value means roaming is allowed.
            info.allowRoaming = getInt("allow_roaming") != 0;
            info.visibility = getInt("visibility");
            info.packageName = getString("notificationpackage");
        }

        /**
         * Empty strings come back as null, so callers such as sendIntentIfRequested need only a
         * null test.
         */
        private String getString(String column) {
        	int index = cursor.getColumnIndexOrThrow(column);
        	String value = cursor.getString(index);
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            return value;
        }

        private Integer getInt(String column) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }

        private Long getLong(String column) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(column));
        }
    }

    public Uri getUploadUri() {
        return UploadsContract.Upload.buildUploadUri(id);
    }

    /**
     * One part row of an upload; the update methods write straight to that part's own URI.
     */
    public static class PartInfo {

        public int status;
        public long id;

        public long totalBytes;

        public File localFile;
        public Bundle bundleData;

        public Uri getUri() {
            return UploadsContract.Part.getPartUri(id);
        }

        /**
         * Updates the local status and the row together; a complete status also sets the row's
         * bytes_uploaded to totalBytes, marking the whole part as sent.
         */
        public void updateStatus(final ContentResolver resolver,final int status) {
            this.status = status;
            ContentValues values = new ContentValues();
            values.put("status", status);

            // A finished part has its bytes_uploaded set to its full size.
            if(status == UploadsContract.PART_STATUS_COMPLETE) {
                values.put("bytes_uploaded", totalBytes);
            }

            resolver.update(getUri(), values, null, null);
        }

        /**
         * Writes the given count as the part's bytes_uploaded, replacing rather than adding to the
         * stored value; the object's own fields stay unchanged.
         */
        public void updateProgress(ContentResolver resolver, long byteContributedByPart) {
            ContentValues values = new ContentValues();
            values.put("bytes_uploaded", byteContributedByPart);
            resolver.update(getUri(), values, null, null);
        }

    }

    /**
     * @return the active part list order by DESC status, DEC created date then
     *         the first in list (which should be the first active part)
     */
    public PartInfo getActivePart() {
        // Stays null when the query returns no cursor or no rows.
        PartInfo partInfo = null;

    	final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Rows with status 2 are left out; of the rest, the highest status comes first and,
            // among equal statuses, the newest, and only that first row is read.
            cursor = resolver.query(UploadsContract.Upload.buildPartsUri(id),
                    null, "status <> 2", null, "status DESC, created_date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                partInfo = new PartInfo();
                partInfo.id = CursorUtils.getLongValue(cursor, "_id");
                partInfo.status = CursorUtils.getIntValue(cursor, "status");

                partInfo.localFile = new File(CursorUtils.getStringValue(cursor, "local_path"));
                partInfo.totalBytes = CursorUtils.getLongValue(cursor, "total_bytes");

                String data =  CursorUtils.getStringValue(cursor, "data");
                // Part data is optional; an empty value leaves bundleData null.
                if (!TextUtils.isEmpty(data)) {
                    byte[] bundleData = Base64.decode(data, Base64.DEFAULT);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bundleData, 0, bundleData.length);
                    parcel.setDataPosition(0);

                    partInfo.bundleData = new Bundle();
                    partInfo.bundleData.readFromParcel(parcel);
                    parcel.recycle();

                }
            }
        } finally {
            // Runs even if reading a column throws, so the cursor is never left open.
            CursorUtils.safeClose(cursor);
        }


        return partInfo;
    }

    /**
     * Broadcasts the upload completion to the requesting package, if any.
     */
    public void sendIntentIfRequested() {
        if (packageName != null) {
            Intent intent = new Intent("com.belvirix.intent.action.UPLOAD_COMPLETE");
            // Restricts delivery to the requesting package, so other apps do not receive the
            // completion broadcast.
            intent.setPackage(packageName);
            intent.putExtra("extra_upload_id", id);
            context.sendBroadcast(intent);
            logger.finest("Broadcasting ACTION_UPLOAD_COMPLETE intent: " + intent);
        }
    }

	/**
	 * Starts a new thread on every call; UploadHandler calls this as it moves the upload from its
	 * queue into its in-progress map.
	 */
	public void startUploadThread() {
		UploadThread uploadThread = new UploadThread(context, this);
		uploadThread.start();
	}

    /**
     * Check if this upload should be restarted.
     *
     * @return whether if this upload should be restarted.
     */
    public boolean isReadyToStart(final long now) {
        // An upload already queued or running in the shared handler is refused, so it never gets a
        // second thread.
        if (UploadHandler.getInstance().hasUploadInQueue(id)) {
            logger.finest("already in upload queue");
            return false;
        }
        // 0, pending and running start at once, pending paused stays paused, waiting to retry
        // waits for its restart time, and waiting for a network or Wi-Fi waits for a usable
        // network; any other code never starts.
        switch (status) {
            case 0:
            case UploadsContract.STATUS_PENDING:
            case UploadsContract.STATUS_RUNNING:
                return true;
            case UploadsContract.STATUS_PENDING_PAUSED:
                logger.finest("pending paused won't start");
                return false;
            case UploadsContract.STATUS_WAITING_TO_RETRY:
                // check the retry criteria of an
                // upload that is waiting for a retry
                long restartTime = restartTime(now);
                // With numFailed 0 restartTime returns now itself, so the upload is due at once.
                return restartTime <= now;
            case UploadsContract.STATUS_WAITING_FOR_NETWORK:
            case UploadsContract.STATUS_QUEUED_FOR_WIFI:
                return checkCanUseNetwork() == NETWORK_OK;
            default:
                return false;
        }
    }

    /**
     * Returns -1 for a finished upload, 0 when it can act now, or else the milliseconds left until
     * its retry; for example, a restart at now + 45000 gives 45000.
     */
    long nextAction(final long now) {
        if (UploadsContract.isStatusCompleted(status)) {
            return -1;
        }
        if (status != UploadsContract.STATUS_WAITING_TO_RETRY) {
            return 0;
        }
        long when = restartTime(now);
        if (when <= now) {
            return 0;
        }
        return when - now;
    }

    /**
     * Returns whether this upload has a visible notification after
     * completion.
     */
    public boolean hasCompletionNotification() {
        // True only for a finished upload whose visibility asks for a completion notification.
        if (!UploadsContract.isStatusCompleted(status)) {
            return false;
        }
        if (visibility == UploadsContract.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) {
            return true;
        }
        return false;
    }

    /**
     * @return a non-localized string appropriate for logging corresponding to
     * one of the NETWORK_* constants.
     */
    public String getLogMessageForNetworkError(int networkError) {
        switch (networkError) {
            case NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE:
                return "download size exceeds recommended limit for mobile network";

            case NETWORK_UNUSABLE_DUE_TO_SIZE:
                return "download size exceeds limit for mobile network";

            case NETWORK_NO_CONNECTION:
                return "no network connection available";

            case NETWORK_CANNOT_USE_ROAMING:
                return "download cannot use the current network connection because it is roaming";

            case NETWORK_TYPE_DISALLOWED_BY_REQUESTOR:
                return "download was requested to not use the current network type";

            case NETWORK_BLOCKED:
                return "network is blocked for requesting application";

            default:
                return "unknown error with network connectivity";
        }
    }

    /**
     * Marks the upload as queued and hands it to the upload handler if it is ready to start.
     */
    public void startIfReady(final long now) {
        // Proceeds only when isReadyToStart agrees, so a paused, waiting or already queued upload
        // is left as is.
        if (isReadyToStart(now)) {
            logger.fine("Service spawning thread to handle download " + id);
            // Skips the database write when the status is already running.
            if (status != UploadsContract.STATUS_RUNNING) {
                // The row is set to running before the handoff, so readers of the provider see the
                // new state even while the upload is still queued.
                status = UploadsContract.STATUS_RUNNING;
                ContentValues values = new ContentValues();
                values.put("status", status);
                context.getContentResolver()
                        .update(getUploadUri(), values, null, null);
            }
            // The handler starts the thread at once if fewer than three uploads run; otherwise the
            // upload waits in its queue until a slot frees.
            UploadHandler.getInstance().enqueueUpload(this);
        }
    }

    /**
     * @return the time when a download will be restarted
     */
    public long restartTime(long now) {
        if (numFailed == 0) {
            return now;
        }
        // A positive retryAfter replaces the backoff and is added to lastMod as it is.
        if (retryAfter > 0) {
            return lastMod + retryAfter;
        }
        // Delay doubles with each failure; for example fuzz 500 and numFailed 1 gives 1500 × 30 ×
        // 1 = 45000 ms, and numFailed 3 gives 1500 × 30 × 4 = 180000 ms after lastMod.
        final long retryDelay = (1000 + fuzz) * Constants.RETRY_FIRST_DELAY * (1 << (numFailed - 1));
        long restartTime = (lastMod + retryDelay);

        // The formatted date only feeds the log message; the returned value is the raw time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
        logger.finest("Restart time is " + simpleDateFormat.format(new Date(restartTime)) + " (retries: " + numFailed + ")");

        return restartTime;
    }

    /**
     * Writes the fields for debugging, one indented block, with status shown through
     * UploadsContract.statusToString rather than as a number.
     */
    public void dump(IndentingPrintWriter pw) {
        pw.println("UploadInfo:");
        pw.increaseIndent();
        pw.printPair("id", id);
        pw.printPair("title", title);
        pw.printPair("description", description);
        pw.printPair("destination", destination);
        pw.println();
        pw.printPair("status", UploadsContract.statusToString(status));
        pw.println();
        pw.printPair("bytesUploaded", bytesUploaded);
        pw.printPair("totalBytes", totalBytes);
        pw.printPair("lastMod", lastMod);
        pw.println();
        pw.printPair("numFailed", numFailed);
        pw.printPair("retryAfter", retryAfter);
        pw.println();
        pw.printPair("allowedNetworkTypes", allowedNetworkTypes);
        pw.printPair("allowRoaming", allowRoaming);
        pw.println();
        pw.printPair("visibility", visibility);
        pw.printPair("packageName", packageName);
        pw.println();
        pw.decreaseIndent();
    }

    /**
     * Checks run in order: no connectivity service, no active network, blocked, roaming when not
     * allowed, then the requested network types; the first that fails decides the result.
     */
    public int checkCanUseNetwork() {
        final NetworkInfo info;
        final ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            logger.warning("couldn't get connectivity manager");
            return NETWORK_NO_CONNECTION;
        }

        info = conn.getActiveNetworkInfo();
        if (info == null) {
            logger.fine("network is not available");
            return NETWORK_NO_CONNECTION;
        }
        if (NetworkInfo.DetailedState.BLOCKED.equals(info.getDetailedState())) {
            return NETWORK_BLOCKED;
        }
        if (!allowRoaming && isNetworkRoaming(info)) {
            return NETWORK_CANNOT_USE_ROAMING;
        }

        return checkIsNetworkTypeAllowed(info.getType());
    }

    boolean isNetworkRoaming(NetworkInfo info) {
        // Only mobile and WiMAX connections can count as roaming; a null info gives false.
        final boolean isMobile = (info != null && (info.getType()
                == ConnectivityManager.TYPE_MOBILE || info
                .getType() == ConnectivityManager.TYPE_WIMAX));
        return isMobile && info.isRoaming();
    }

    /**
     * @return either {link #NETWORK_OK} or {link #NETWORK_TYPE_DISALLOWED_BY_REQUESTOR}
     * if the requestor does not allow the current network type.
     */
    private int checkIsNetworkTypeAllowed(int networkType) {
        int flag = translateNetworkTypeToApiFlag(networkType);
        // With -1 every bit is set, so any network type passes. For example, mask 2 on Wi-Fi gives
        // flag 2 and NETWORK_OK, while on mobile the flag 1 gives 2 & 1 = 0 and the type is
        // refused.
        boolean allowAllNetworkTypes = allowedNetworkTypes == -1;
        if (allowAllNetworkTypes
                || (allowedNetworkTypes & flag) != 0) {
            return NETWORK_OK;
        }

        return NETWORK_TYPE_DISALLOWED_BY_REQUESTOR;
    }

    /**
     * Types other than mobile and Wi-Fi map to 0, which passes only when every type is allowed.
     */
    private int translateNetworkTypeToApiFlag(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            default:
                return 0;
        }
    }
}
