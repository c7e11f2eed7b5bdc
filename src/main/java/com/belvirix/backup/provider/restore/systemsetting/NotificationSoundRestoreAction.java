/*
 * Restores a notification or ringtone sound setting from its saved content URI. setValue first
 * checks that the URI still resolves to a row on this device through the ContentResolver. If it
 * does, the base class stores the value unchanged. If it does not, the setting is pointed at the
 * first entry in the device's internal audio table instead. If there is no internal audio either,
 * nothing is written and the case is only logged.
 */
package com.belvirix.backup.provider.restore.systemsetting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

import java.util.logging.Logger;

public class NotificationSoundRestoreAction extends SystemSettingRestoreActionBase {
   public static final String NAME = "notification_sound";
   public static final String NAME_RINGTONE = "ringtone";
  
   private static Logger logger = Logger.getLogger(ContentRestoreProviderBase.class.getName());
  
   @Inject
   public NotificationSoundRestoreAction(Context context) {
      super(context);
   }
  
   @Override
   public void setValue(String name, String value) {
      // A null value is logged and ignored, so the current device setting stays as it is.
      if (value == null) {
         logger.fine("Null setValue for NotificationSound");
         return;
      } else {
         Uri mediauri;
         try {
            mediauri = Uri.parse(value);
         } catch (Exception e) {
            logger.fine("Exception in uri parser for NotificationSound");
            return;
         }
         if (mediauri == null) {
            logger.fine("Null setValue for NotificationSound");
            return;
         }
         boolean founduri = false;
         ContentResolver resolver = context.getContentResolver();
         // The saved URI counts as present only when the query returns a cursor with at least one
         // row; a null cursor or an empty one sends the code to the fallback.
         Cursor c = resolver.query(mediauri, null, null, null, null);
         if (c != null) {
            if (c.moveToFirst())
               founduri = true;
            
            c.close();
         }
            
         if (founduri) {
            // The base class does the normal write only when the original sound exists on this
            // device.
            super.setValue(name, value);
         } else {
            // Fall back to the first internal audio entry
            String _id = null;
            c = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null,
                  null, null);
            if (c != null) {
               if (c.moveToFirst()) {
                  _id = c.getString(c.getColumnIndex("_id"));
               }
               c.close();
            }
            if (_id != null) {
               // The fallback writes through Settings.System.putString directly under the same
               // setting name, so it skips whatever super.setValue would do.
               Settings.System.putString(
                        context.getContentResolver(), name,
                        "content://media/internal/audio/media/" + _id);
            } else
               logger.fine("No internal audio found...");
         }
      }
   }
}
