/*
 * Turns system and app broadcasts into upload work. Boot, connectivity and wakeup broadcasts start
 * UploadService. The open, list and hide notification actions go to handleNotificationBroadcast
 * instead. That method reads the upload row named by the intent's data URI. For open and hide it
 * cancels that upload's notification and may demote the row's visibility.
 */
package com.belvirix.online.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.belvirix.android.uploadmanager.UploadsContract;

import java.util.logging.Logger;

public class UploadReceiver extends BroadcastReceiver {
	private static final Logger logger = Logger.getLogger(UploadReceiver.class.getName());
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        logger.fine("UploadReceiver received " + intent);

        // Every branch except the notification one only starts UploadService. A start while the
        // service already runs reaches onStartCommand, which requests another provider sync.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        	logger.fine("Received broadcast intent for " + Intent.ACTION_BOOT_COMPLETED);
            startService(context);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when no network is active, so a broadcast for a lost
            // connection starts nothing.
            if (info != null && info.isConnected()) {
                startService(context);
            }
        } else if (action.equals("com.belvirix.intent.action.UPLOAD_WAKEUP")) {
            startService(context);
        } else if (action.equals("com.belvirix.intent.action.UPLOAD_OPEN") ||
                action.equals("com.belvirix.intent.action.UPLOAD_LIST") ||
                action.equals("com.belvirix.intent.action.UPLOAD_HIDE")) {
            handleNotificationBroadcast(context, intent);
        }
    }

    private void handleNotificationBroadcast(Context context, Intent intent) {
        Uri uri = intent.getData();
        String action = intent.getAction();

        if (action.equals("com.belvirix.intent.action.UPLOAD_OPEN")) {
            logger.fine("UploadReceiver open for " + uri);
        } else if (action.equals("com.belvirix.intent.action.UPLOAD_LIST")) {
            logger.fine("UploadReceiver list for " + uri);
        } else {
            logger.fine("UploadReceiver hide for " + uri);
        }

        // If the row is gone (null or empty cursor), nothing is cancelled or updated and the
        // notification stays.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Both open and hide clear the notification; list leaves it in place.
                    if (action.equals("com.belvirix.intent.action.UPLOAD_OPEN")) {
                        hideNotification(context, uri, cursor);
                    } else if (!action.equals("com.belvirix.intent.action.UPLOAD_LIST")) {
                        hideNotification(context, uri, cursor);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void hideNotification(Context context, Uri uri, Cursor cursor) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        logger.info("Hiding notification for " + uri);
        // The notification id is the URI's trailing row id cast to int, the same id UploadService
        // cancels. For example, a URI ending in /42 cancels notification 42.
        notificationManager.cancel((int) ContentUris.parseId(uri));
        
        // a completed upload whose notification was removed no longer needs to be shown
        int statusColumn = cursor.getColumnIndexOrThrow("status");
        int status = cursor.getInt(statusColumn);
        int visibilityColumn = cursor.getColumnIndexOrThrow("visibility");
        int visibility = cursor.getInt(visibilityColumn);
        if (UploadsContract.isStatusCompleted(status) &&
                visibility == UploadsContract.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) {
        	ContentValues values = new ContentValues();
            values.put("visibility", UploadsContract.VISIBILITY_VISIBLE);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * The service is started with no extras; it rereads the whole uploads table itself.
     */
    private void startService(Context context) {
        context.startService(new Intent(context, UploadService.class));
    }
}
