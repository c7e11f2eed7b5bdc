package com.belvirix.android.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belvirix.android.content.CursorUtils;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A helper class to retrieve audio information from the Android media-store.
 */
public class AudioHelper {

  private static Logger logger = Logger.getLogger(AudioHelper.class.getName());

  private final Context context;
  private HashMap<String, String> audioList;

  /**
   * Constructs a new AudioHelper.
   *
   * @param context The context used to query the media-store.
   */
  public AudioHelper(Context context) {
    // The path map is filled once, here. Audio added to the media-store later is unknown to
    // getFileUri, which then throws.
    this.context = context;
    buildAudioMap();
  }

  /**
   * Get the filename associated with the audio Uri provided.
   *
   * @param audioUri A string representation of the Uri associated with a ringtone stored in the
   * media-store.
   * @return The filename or null if it cannot be found.
   */
  public String getAudioFilename(String audioUri) {
    String filename = null;
    Cursor cursor = null;

    try {
      cursor = context.getContentResolver().query(Uri.parse(audioUri), null, null, null, null);

      if (cursor != null) {
        if (CursorUtils.moveToFirst(cursor)) {
          filename = CursorUtils.getStringValue(cursor, MediaStore.Audio.Media.DATA);
        }
      }
    } catch (Exception e) {
      // A failure caused by a NullPointerException is logged at finest level, and any other
      // exception is printed. Either way the method returns null.
      if(e.getCause() != null && e.getCause() instanceof NullPointerException) {
        logger.finest("Unable to parse ringtone Uri: " + audioUri);
      } else {
        e.printStackTrace();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return filename;
  }

  /**
   * Gets the uri for the given filename.
   *
   * @param filepath a filepath for which we want to find the matching Uri.
   * @return The uri for the given filepath, or null if it could not be found.
   * @throws IllegalArgumentException If the filepath does not exist as an audio file on the device.
   */
  public String getFileUri(String filepath) throws IllegalArgumentException {
    // Checked against the snapshot taken at construction, so the path must exactly match a stored
    // DATA value.
    if (!audioList.containsKey(filepath)) {
      throw new IllegalArgumentException("Filename does not exist on this device");
    }
    final String shortFilename = getShortName(filepath);

    Cursor cursor = null;

    Uri baseUri;
    // Paths under /system are looked up in the internal store, and all others in the external
    // store.
    if (filepath.startsWith("/system")) {
      baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    } else {
      baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    String fileUri = null;
    try {
      // Matches on the full path, so files sharing a name in the same store resolve to their own
      // row.
      cursor = context.getContentResolver().query(baseUri, null,
          MediaStore.Audio.Media.DATA + "=?", new String[]{filepath}, null);

      if (cursor != null && cursor.moveToFirst()) {
        fileUri = ContentUris
            .withAppendedId(baseUri,
                cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))).toString();
      } else {
        logger.log(Level.SEVERE, "Unable to find audio uri for " + filepath);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return fileUri;
  }

  /**
   * Builds a list of all audio available from the device media-store.
   */
  private void buildAudioMap() {
    // Maps each DATA path to its row id. Internal entries are read first, so an external row with
    // the same path replaces them.
    audioList = new HashMap<String, String>();

    Cursor cursor = null;

    try {
      cursor = context.getContentResolver()
          .query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);

      if (cursor != null) {
        if (CursorUtils.moveToFirst(cursor)) {
          do {
            final String data = CursorUtils.getStringValue(cursor, MediaStore.Audio.Media.DATA);
            final String id = CursorUtils.getStringValue(cursor, MediaStore.Audio.Media._ID);
            audioList.put(data, id);
          } while (cursor.moveToNext());
        }
      } else {
        logger.log(Level.SEVERE, "Unable find internal audio");
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // The same cursor variable is reused here; the first cursor was already closed in the finally
    // block above.
    try {
      cursor = context.getContentResolver()
          .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

      if (cursor != null) {

        if (CursorUtils.moveToFirst(cursor)) {
          do {
            final String data = CursorUtils.getStringValue(cursor, MediaStore.Audio.Media.DATA);
            final String id = CursorUtils.getStringValue(cursor, MediaStore.Audio.Media._ID);
            audioList.put(data, id);
          } while (cursor.moveToNext());
        }
      } else {
        logger.log(Level.SEVERE, "Unable to find external audio");
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Get the short name from the path.
   *
   * e.g. /sdcard/alerts/FULL.ogg => FULL.ogg
   *
   * @param fullPath the full path with extension.
   * @return The short name.
   */
  private String getShortName(String fullPath) {
    if (fullPath == null) {
      throw new IllegalArgumentException("Cannot get a short name for a null path");
    }

    File file = new File(fullPath);

    return file.getName();
  }
}
