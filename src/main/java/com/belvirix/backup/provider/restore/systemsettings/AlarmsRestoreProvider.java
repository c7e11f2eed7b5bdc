/*
 * Restores alarm rows into the device's alarm content provider through the shared content restore
 * base. The base is given a filter of the listed alarm columns, the alarm content URI and "_id" as
 * the key column. restoreItem records the entry version before delegating, so the row hook
 * onContentValues can tell whether ringtone file names are present. Each row can have its ringtone
 * remapped to a local audio URI and its columns renamed on LG devices. It is also compared against
 * the alarms already on the device before being returned for processing.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.Alarms;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.media.AudioHelper;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class AlarmsRestoreProvider extends ContentRestoreProviderBase {
    private static Logger logger = Logger.getLogger(AlarmsRestoreProvider.class.getName());

    public static final EntryType ENTRY_ID = EntryType.Alarms;
    
    /**
     * Column names handed to IncludePropertyFilter in the constructor.
     */
    private static final String [] ALARM_RESTORE_PROPERTIES =
    {
            "_id",
            "hour",
            "minutes",
            "daysofweek",
            "alarmtime",
            "enabled",
            "vibrate",
            "message",
            "alert",
            "snoozed"
    };
    
    private AudioHelper audioHelper = null;
    /**
     * Entry version of the item being restored; restoreItem sets it and onContentValues reads it.
     */
    private short version;
    
    private Cursor queryCursor = null;

    
    @Inject
    public AlarmsRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
        super(Category.SystemSettings, ENTRY_ID, contentResolver, contentUriMap,
                new IncludePropertyFilter(ALARM_RESTORE_PROPERTIES), new IdentityUriBuilder(Alarms.getContentUri(contentResolver)),
                Alarms.getContentUri(contentResolver), "_id");
    }

    @Override
    public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
            throws Exception {
        // Stored before delegating, so onContentValues sees the version of the entry now being
        // restored rather than the previous one.
        version = entryHeader.getEntryVersion();
        
        super.restoreItem(entryHeader, imageReader);
        
    }

    
    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        // A null URI is treated as a setup error rather than an unsupported device, so it throws
        // instead of returning false.
        if (contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }

        Cursor cursor = null;
        
        try {
            // Support is probed by running a full query on the alarm URI; a non-null cursor means
            // the provider exists on this device.
            cursor = contentResolver.query(contentUri, null, null, null, null);
            return (cursor != null);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().startsWith("Unknown URL") ||
                e.getMessage().startsWith("URI") ||
                e.getMessage().startsWith("Unknown URI")) {
                return false;
            } else {
                logger.warning("Failed to get alarm content uri");
                return false;
            }
        } finally {
            // The finally block closes the probe cursor on every path, including after the return
            // inside try.
            if (cursor != null) {
               cursor.close();
               cursor = null;
            }
        }
    }
    
    
    
    
    /***
     * Do any processing or potential modification to any content values.
     * @param contentValue
     * @return Success or ignore
     */
    @Override
    public ContentValuesResult onContentValues(ContentValues contentValue)
    {
        logger.finest("Version is " + version);
        // Entries of version 2 and later carry alarm_ringtone_filename. It is removed from the row
        // whether or not it resolves, so it is not passed on in the returned values.
        if(version >= 2)
        {
            logger.finest("This is an alarm ringtone from a v2 file");

            String originalfileName = contentValue.getAsString("alarm_ringtone_filename");
            contentValue.remove("alarm_ringtone_filename");
            
            if(originalfileName != null && audioHelper != null)
            {
                try
                {
                    // If the file name resolves, alert is overwritten with the local URI;
                    // otherwise alert keeps the value stored in the backup.
                    String ringtoneUri = audioHelper.getFileUri(originalfileName);
                    if(ringtoneUri != null)
                    {
                        logger.finest("Alarm ringtone match: " + ringtoneUri);
                        contentValue.put("alert", ringtoneUri);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    logger.warning("Short filename not found as ringtoneFileName is " + originalfileName);
                }
            }
        }

        /**
         * LG spec is diff with other device contentValue
         * so will map keys to new columnName
         */

        if("LGE".equalsIgnoreCase(Build.BRAND) || "LG".equalsIgnoreCase(Build.BRAND) ||
            "LGE".equalsIgnoreCase(Build.MANUFACTURER) ||"LG".equalsIgnoreCase(Build.MANUFACTURER)){

            // These four renames run after the ringtone step, so an alert URI set above is handed
            // over under the LG name "tone".
            contentValue = CursorUtils.mapToNewColumn(getContentResolver(), contentUri,contentValue, "message", "memo");
            contentValue = CursorUtils.mapToNewColumn(getContentResolver(), contentUri,contentValue, "snoozed", "snooze");
            contentValue = CursorUtils.mapToNewColumn(getContentResolver(), contentUri,contentValue, "vibrate", "vib");
            contentValue = CursorUtils.mapToNewColumn(getContentResolver(), contentUri,contentValue, "alert", "tone");

        }

        /**
         * Only on Alarm we need to compare if restored data exists.
         * if yes we will trim it from current list.
         * Trimed entries will not appear in alarm list
         */
        try{
            // Current alarms are queried again for each row. The cursor is closed in finally even
            // if trimming throws; queryCursor is a field but is only used inside this block.
            queryCursor = getContentResolver().query(contentUri);
            CursorUtils.getTrimedContentValues(getContentResolver(),contentUri,
                contentValue, queryCursor);
        }finally{
            CursorUtils.safeClose(queryCursor);
        }
        // Always returns Process, so this hook never tells the caller to skip a row.
        return ContentValuesResult.Process;
    }
}
