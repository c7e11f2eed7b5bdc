/*
 * Turns the current upload list into system notifications. updateNotifications first groups
 * active, visible uploads by package into one ongoing notification each, with combined progress or
 * a waiting message. It then posts a notification for each finished upload that asked for one,
 * with a tap intent and a delete intent sent to UploadReceiver. The per-package map is rebuilt on
 * every call, while firstShown persists between calls, so a group keeps the time it was first
 * posted. Each notification id is an upload id cast to int, so reposting under the same id
 * replaces the earlier notification.
 */
package com.belvirix.online.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.onlineservice.R;
import com.belvirix.collections.Maps;
import com.belvirix.collections.SparseLongArray;

import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Logger;

public class UploadNotification {
	
	private static final Logger logger = Logger.getLogger(UploadNotification.class.getName());
	
	private final Context context;
	
	/**
	 * Keyed by package name and rebuilt on each call; uploads whose package name is null share one
	 * group under the null key.
	 */
	HashMap<String, NotificationItem> notifications;

    /**
     * First posting time per notification id, kept between calls so the shown time does not move
     * on each progress update.
     */
    private SparseLongArray firstShown = new SparseLongArray();
	
	public UploadNotification(final Context context) {
		this.context = context;
        this.notifications = Maps.newHashMap();
	}
	
	/**
	 * Active groups are posted before completed uploads; a finished upload whose id equals an
	 * active group's id therefore replaces that notification.
	 */
	public void updateNotifications(final Collection<UploadInfo> uploads) {
		updateActiveNotification(uploads);
        updateCompletedNotification(uploads);
	}

	private void updateActiveNotification(final Collection<UploadInfo> uploads) {
        // Cleared first so each pass reflects only the uploads passed in.
        notifications.clear();
        
		for(UploadInfo uploadInfo : uploads) {
			if(!isActiveAndVisible(uploadInfo)) {
				continue;
			}

            String packageName = uploadInfo.packageName;
            long total = uploadInfo.totalBytes;
            long current = uploadInfo.bytesUploaded;
            long id = uploadInfo.id;
            String title = uploadInfo.title;
            if (title == null || title.length() == 0) {
                title = "Unknown";
            }

            NotificationItem item;
            if (notifications.containsKey(packageName)) {
                item = notifications.get(packageName);
                item.addItem(title, current, total);
            } else {
                item = new NotificationItem();
                // The first upload seen for a package supplies the group's notification id and
                // description.
                item.mId = (int) id;
                item.mPackageName = packageName;
                // The description is used as a format string with the uploaded and total sizes as
                // its two arguments, each already turned into readable text by
                // Formatter.formatFileSize.
                if (uploadInfo.description != null && uploadInfo.description.length() != 0) {
                    item.mDescription = String.format(uploadInfo.description,
                            Formatter.formatFileSize(context, current),
                            Formatter.formatFileSize(context, total));
                } else {
                    item.mDescription = "Unknown";
                }
                item.addItem(title, current, total);
                notifications.put(packageName, item);
            }
            // The first waiting status in a group sets the paused text; later uploads do not
            // overwrite it, and running or pending uploads leave it null.
            if (uploadInfo.status == UploadsContract.STATUS_QUEUED_FOR_WIFI && item.mPausedText == null) {
                item.mPausedText = context.getString(R.string.upload_notification_waiting_wifi);
            } else if (uploadInfo.status == UploadsContract.STATUS_WAITING_TO_RETRY && item.mPausedText == null) {
                item.mPausedText = context.getString(R.string.upload_notification_waiting_retry);
            } else if (uploadInfo.status == UploadsContract.STATUS_WAITING_FOR_NETWORK && item.mPausedText == null) {
                item.mPausedText = context.getString(R.string.upload_notification_waiting_network);
            }
        }

        // Add the notifications
        for (NotificationItem item : notifications.values()) {
            // Build the notification object
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            // One waiting upload is enough for the whole group to show the warning icon and paused
            // text instead of progress.
            boolean active = item.mPausedText == null;
            int iconResource = android.R.drawable.stat_sys_upload;
            if (!active) {
                iconResource = android.R.drawable.stat_sys_warning;
            }

            builder.setSmallIcon(iconResource);
            // Ongoing notifications cannot be swiped away while the uploads run.
            builder.setOngoing(true);
            
            // -1 marks an id that has not been posted yet.
            long firstShowTime = firstShown.get(item.mId, -1L);
            if (firstShowTime == -1L) {
                firstShowTime = System.currentTimeMillis();
                firstShown.put(item.mId, firstShowTime);
            }
            
            builder.setWhen(firstShowTime);

            boolean hasDescription = false;

            // With three or more uploads the title reads, for example, "A, B and 1 more"; the
            // description appears only when the group has a single upload.
            StringBuilder title = new StringBuilder(item.mTitles[0]);
            if (item.mTitleCount > 1) {
                title.append(", ");
                title.append(item.mTitles[1]);
                if (item.mTitleCount > 2) {
                    title.append(" and ").append(item.mTitleCount - 2).append(" more");
                }
            } else if (!TextUtils.isEmpty(item.mDescription)) {
                builder.setContentText(item.mDescription);
                hasDescription = true;
            }

            builder.setContentTitle(title);

            if (!active) {
                builder.setContentText(item.mPausedText);
            } else {
                // A total of -1 means some upload has an unknown size, so progress is shown as
                // indeterminate. Sizes go in KiB, so that more than 2 GB still fits an int.
                builder.setProgress((int) (item.mTotalTotal / 1024), (int) (item.mTotalCurrent / 1024),
                        item.mTotalTotal == -1);
                // The percentage label is only added beside a description, that is, for a group
                // with a single upload.
                if (hasDescription) {
                    builder.setContentInfo(buildPercentageLabel(context, item.mTotalTotal, item.mTotalCurrent));
                }
            }

            // Tapping broadcasts ACTION_LIST to UploadReceiver in this app with the group's upload
            // URI; the multiple extra tells the receiver whether several uploads were grouped.
            Intent intent = new Intent(Constants.ACTION_LIST);
            intent.setClassName(getUploadReceiverPackageName(), UploadReceiver.class.getName());
            intent.setData(ContentUris.withAppendedId(UploadsContract.Upload.getContentUri(), item.mId));
            intent.putExtra("multiple", item.mTitleCount > 1);

            // Request code and flags are both 0, but the differing data URI keeps each group's
            // PendingIntent separate.
            builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));

            logger.info("Built notification for " + item.mId +
                    ": " + title);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Reposting under the same id updates the existing notification instead of adding
            // another.
            notificationManager.notify(item.mId, builder.getNotification());
        }
	}

    private void updateCompletedNotification(final Collection<UploadInfo> uploads) {
        for(UploadInfo uploadInfo : uploads) {
			if(!isCompleteAndVisible(uploadInfo)) {
				continue;
			}

            logger.info("Notify complete for " + uploadInfo.id + ": " + uploadInfo.title);


            notificationForCompletedUpload(uploadInfo.id, uploadInfo.title,
                    uploadInfo.status, uploadInfo.lastMod);
		}
    }

    /**
     * Posts one notification per finished upload, with the caption chosen by whether the status is
     * an error and the shown time taken from the upload's lastMod.
     */
    void notificationForCompletedUpload(
            long uploadId, String title, int status,
            long timeStamp) {

        Notification.Builder builder = new Notification.Builder(context);

        builder.setSmallIcon(android.R.drawable.stat_sys_upload_done);

        if (title == null || title.length() == 0) {
            title = "<untitled>";
        }

        Uri uri = ContentUris.withAppendedId(UploadsContract.Upload.getContentUri(), uploadId);
        String caption;
        Intent intent;
        if (UploadsContract.isStatusError(status)) {
            caption = context.getString(R.string.upload_notification_backup_fail_title);
            intent = new Intent(Constants.ACTION_LIST);
        } else {
            caption = context.getString(R.string.upload_notification_backup_complete_title);
            intent = new Intent(Constants.ACTION_LIST);
        }
        intent.setClassName(getUploadReceiverPackageName(), UploadReceiver.class.getName());
        intent.setData(uri);

        builder.setWhen(timeStamp);
        builder.setContentTitle(title);
        builder.setContentText(caption);
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));

        // The intent variable is reused for the delete intent: dismissing sends ACTION_HIDE for
        // the same URI, and the different action makes it a separate PendingIntent from the tap
        // one.
        intent = new Intent(Constants.ACTION_HIDE);
        intent.setClassName(getUploadReceiverPackageName(), UploadReceiver.class.getName());
        intent.setData(uri);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, intent, 0));

        logger.info("Set delete intent to "+intent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify((int)uploadId, builder.getNotification());
    }

    /**
     * Running totals for all active uploads of one package.
     */
    static class NotificationItem {

        String mDescription;
        /**
         * Id of the first upload aggregated for the package
         */
        int mId;
        /**
         * Total bytes
         */
        long mTotalTotal = 0;
        /**
         * So far uploaded bytes
         */
        long mTotalCurrent = 0;
        /**
         * Number of uploads ongoing
         */
        int mTitleCount = 0;
        /**
         * Titles of the first two uploads
         */
        String[] mTitles = new String[2];
        /**
         * Stays null while every upload in the group is running or pending.
         */
        String mPausedText = null;
        String mPackageName; // App package name

        /**
         * Add this upload to current aggregation
         */
        void addItem(String title, long currentBytes, long totalBytes) {
            // Uploaded bytes always add up, but any unknown or non-positive total makes the group
            // total -1 for good; totals 100, 0 and 50 give 100, then -1, then -1.
            mTotalCurrent += currentBytes;
            if (totalBytes <= 0 || mTotalTotal == -1) {
                mTotalTotal = -1;
            } else {
                mTotalTotal += totalBytes;
            }
            if (mTitleCount < 2) {
                mTitles[mTitleCount] = title;
            }
            mTitleCount++;
        }
    };

    /**
     * Check if this upload is in progress and not hidden from notifications.
     */
    private boolean isActiveAndVisible(final UploadInfo uploadInfo) {
    	// Status 100 to 199 is active.
    	return 100 <= uploadInfo.status && uploadInfo.status < 200 && uploadInfo.visibility != UploadsContract.VISIBILITY_HIDDEN;
    }
    
    /**
     * Only finished uploads that asked to be notified on completion are shown.
     */
    private boolean isCompleteAndVisible(final UploadInfo uploadInfo) {
    	// Completed statuses are 200 and up.
    	return uploadInfo.status >= 200 && uploadInfo.visibility == UploadsContract.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
    }

    /**
     * Build percentage label formatted as string.
     * Format: 42%
     */
    private static String buildPercentageLabel(Context context, long totalBytes, long currentBytes) {
        // Guards against dividing by zero and against the -1 unknown total.
        if (totalBytes <= 0) {
        	return null;
        }
        // Multiplying by 100L first keeps the product in long; 300 of 1200 bytes gives 25%.
        final int percent = (int) (100L * currentBytes / totalBytes);
        return percent + "%";
    }

    /**
     * The receiver lives in this app's own package.
     */
    private String getUploadReceiverPackageName() {
        return context.getPackageName();
    }

}
