/*
 * Keeps status-bar notifications in step with rows of an upload content provider. On a matching
 * broadcast, onReceive queries the URI carried in the file_upload_uri extra, and
 * refreshNotifications goes through every returned row. For each row it either shows an ongoing
 * progress notification, removes the notification, or replaces it with an error notification,
 * depending on the status. Every notification is keyed by the row's _id cast to int, so show and
 * remove calls for one upload address the same notification.
 */
package com.belvirix.backup.intents;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.belvirix.backup.R;
import com.belvirix.android.uploadmanager.UploadsContract;

import java.util.logging.Logger;

public class UploadUpdateReceiver extends BroadcastReceiver {
  private UploadLocationFactory uploadLocationFactory;
  Logger logger = Logger.getLogger(UploadUpdateReceiver.class.getName());

  @Override
  public void onReceive(Context context, Intent intent) {
    // This field is set before refreshNotifications runs, because both show methods read it to
    // look up icons and names.
    uploadLocationFactory = new UploadLocationFactory(context);

    logger.finest("URI is " + intent.getStringExtra("URI"));
    String uploadUri = intent.getStringExtra("file_upload_uri");
    // The null check comes first, so the action is compared only when the extra is present; any
    // other broadcast is ignored.
    if ((uploadUri != null) &&
        intent.getAction().equals("com.belvirix.intent.action.NOTIFICATION")) {

      Cursor cursor = context.getContentResolver().query(
          Uri.parse(uploadUri), null, null, null, null);

      // When there is no cursor, nothing is shown or removed and only a log line is written.
      if (cursor == null) {
        logger.info("Cursor is null");
      } else {
        try {
          refreshNotifications(context, cursor, uploadUri);
        } finally {
          // Closed once the rows have been handled, even if handling fails.
          cursor.close();
        }
      }
    }
  }

  public void refreshNotifications(Context context, Cursor cursor, String uri) {
    if (!cursor.moveToFirst()) {
      return;
    }

    do {
      long id = cursor.getLong(cursor.getColumnIndex("_id"));
      int status = cursor.getInt(
          cursor.getColumnIndex("status"));
      String filename = cursor.getString(cursor.getColumnIndex(UploadsContract.Upload.COLUMN_TITLE));
      // The destination must be a location that UploadLocationFactory knows, such as dropbox, or
      // the show methods throw IllegalArgumentException.
      String location = cursor.getString(cursor.getColumnIndex("destination"));
      // A started upload is checked before every other status test below.
      if (UploadsContract.isStatusUploadStarted(status)) {
        showUploadingNotification(context, id, filename, location, uri);
      } else {
        if (status == UploadsContract.STATUS_CANCELED) {
          removeNotification(context, id);
        } else if (UploadsContract.isStatusCompleted(status) && (! UploadsContract.isStatusError(status))) {
          removeNotification(context, id);
        } else if (status == UploadsContract.STATUS_INSUFFICIENT_SPACE_ON_RESOURCE) {
          // The two specific error codes are tested before the general isStatusError branch, so
          // each one gets its own message.
          logger.warning("Error uploading file, not enough space on server - " + filename);
          // The progress notification is cancelled first, then the error notification is posted
          // under the same id.
          removeNotification(context, id);

          showUploadingErrorNotification(context, id, filename, location, 
              R.string.upload_notification_backup_fail_no_space); 
        } else if (status == UploadsContract.STATUS_REQUEST_ENTITY_TOO_LARGE) {
          logger.warning("Error uploading file, file exceeds maximum allowed by target - " + filename);
          removeNotification(context, id);

          showUploadingErrorNotification(context, id, filename, location,
              R.string.upload_notification_backup_fail_too_large); 
        } else if (UploadsContract.isStatusError(status)) {
          logger.warning("Error uploading file, unknown error");
          removeNotification(context, id);

          showUploadingErrorNotification(context, id, filename, location,
              R.string.upload_notification_backup_fail_details); 
        } else {
          // A status that matches none of the tests above only clears the notification.
          logger.warning("Error uploading file, don't know what is going on");
          removeNotification(context, id);
        }
      }
    } while (cursor.moveToNext());  
  }

  private void removeNotification(Context context, long id) {
    NotificationManager notificationManager = (NotificationManager) 
    context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The long row id is narrowed to int in the same way as in the show methods, so cancel reaches
    // the notification they posted.
    notificationManager.cancel((int) id);
  }

  private void showUploadingNotification(Context context, long id,
      String filename, String location, String uri) {
    Notification notification = new Notification(android.R.drawable.stat_sys_upload,
        context.getText(R.string.upload_notification_backup_started_title),
        System.currentTimeMillis());

    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_upload);
    contentView.setImageViewResource(R.id.notification_upload_icon, uploadLocationFactory.getLocationIcon(location));
    // The plain message line is hidden, so the progress layout shows only the details line.
    contentView.setViewVisibility(R.id.notification_upload_message, View.GONE);

    // The placeholders are replaced as literal text. For example, a template Uploading %filename%
    // to %location% with backup.zip and dropbox gives the file name followed by the dropbox
    // display name.
    String message = context.getString(R.string.upload_notification_backup_uploading_details).replace("%filename%", filename);
    message = message.replace("%location%", uploadLocationFactory.getLocationName(location));
    contentView.setTextViewText(R.id.notification_upload_message_details, message);

    notification.contentView = contentView;

    // Tapping the notification broadcasts the upload URI, as data, to this receiver.
    // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
    Intent notificationIntent = new Intent(context, UploadUpdateReceiver.class).setData(
        Uri.parse(uri));
    PendingIntent contentIntent =
      PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    notification.contentIntent = contentIntent;
    // The ongoing flag keeps the user from dismissing the notification while the upload runs; the
    // error notification does not set it.
    notification.flags = Notification.FLAG_ONGOING_EVENT;

    NotificationManager notificationManager = (NotificationManager) 
    context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify((int) id, notification);
  }

  private void showUploadingErrorNotification(Context context, long id,
      String filename, String location, int messageDescription) {
    Notification notification = new Notification(android.R.drawable.stat_sys_warning,
        context.getText(R.string.upload_notification_backup_fail_title),
        System.currentTimeMillis());

    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_upload);
    contentView.setImageViewResource(R.id.notification_upload_icon, uploadLocationFactory.getLocationIcon(location));
    // Unlike the progress layout, the message line stays visible here and shows the file name,
    // with the failure reason below it.
    contentView.setTextViewText(R.id.notification_upload_message, filename);

    contentView.setTextViewText(R.id.notification_upload_message_details, context.getText(messageDescription));

    notification.contentView = contentView;

    Intent notificationIntent = new Intent(context, UploadUpdateReceiver.class);
    // This tap intent carries the row id as an extra instead of carrying the URI as data.
    notificationIntent.putExtra("_id", id);

    PendingIntent contentIntent =
      PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

    notification.contentIntent = contentIntent;

    NotificationManager notificationManager = (NotificationManager) 
    context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify((int) id, notification);
  }  
}
