/*
 * Restores rows of the LGAlarms alarm table from a backup image, keeping the seventeen listed
 * columns and writing to the alarm content URI keyed by _id. isSupported accepts the device when
 * any of three column layouts passes an insert probe. restoreItem records the entry's version
 * before handing it to the base class. onContentValues uses that version to decide whether a
 * backed-up ringtone filename is resolved to a local URI and stored as tone, then trims the values
 * against the live table.
 */
package com.belvirix.backup.provider.restore.lge.alarms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGAlarms;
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

public class LgAlarmsRestoreProvider extends ContentRestoreProviderBase {

    private static Logger logger = Logger.getLogger(LgAlarmsRestoreProvider.class.getName());

    private static final String[] LG_ALARMS_RESTORE_PROPERTIES = new String[] { "_id",
        "alarmtime",
        "daysofweek",
        "enabled",
        "hour",
        "memo",
        "minutes",
        "snooze",
        "tone",
        "vib",
        "weather",
        "widget_type",
        "widget_yn",
        "puzzle",
        "alarm_link",
        "alarm_link_text",
        "alarm_volume"
    };

    public static final EntryType ENTRY_ID = EntryType.LgeAlarms;

    private short version;
    /**
     * Built from the injected context on the first row that needs a ringtone lookup, then reused
     * for later rows.
     */
    private AudioHelper audioHelper = null;
    /**
     * Used only to construct the AudioHelper.
     */
    private final Context context;
    private Cursor queryCursor = null;

    // Constructor
    @Inject
    public LgAlarmsRestoreProvider(Context context, IContentResolver contactResolver, IContentUriMap uriMap, Logger logger) {
        // Unlike the calcus and cities providers, this constructor runs no probe query.
        super(Category.SystemSettings, ENTRY_ID, contactResolver, uriMap, 
                new IncludePropertyFilter(LG_ALARMS_RESTORE_PROPERTIES), 
                new IdentityUriBuilder(LGAlarms.getAlarmContentUri(contactResolver)),
                LGAlarms.getAlarmContentUri(contactResolver),
                "_id");
        this.context = context;
    }

    @Override
    public boolean isSupported(Index idx, ImageEntryHeader header) {
        return 
                // Supported if any of the known alarm table layouts accepts an insert
                new ContentInsertSupported(getContentResolver(), getContentUri())
                .withValue("_id", 10001L)
                .withValue("alarmtime", 10001L)
                .withValue("daysofweek", 10001L)
                .withValue("enabled", 10001L)
                .withValue("hour", 10001L)
                .withValue("minutes", 10001L)
                .withValue("memo", 10001L)
                .withValue("snooze", 10001L)
                .withValue("tone", 10001L)
                .withValue("vib", 10001L)
                .withValue("weather", 10001L)
                .withValue("widget_type", 10001L)
                .withValue("widget_yn", 10001L)
                .isSupported() 
                || new ContentInsertSupported(getContentResolver(), getContentUri())
                    .withValue("_id", 10001L)
                    .withValue("daysofweek", 10001L)
                    .withValue("enabled", 10001L)
                    .withValue("hour", 10001L)
                    .withValue("minutes", 10001L)
                    .withValue("memo", 10001L)
                    .withValue("snooze", 10001L)
                    .withValue("tone", 10001L)
                    .withValue("vib", 10001L)
                    .withValue("widget_yn", 10001L)
                    .withValue("puzzle", 10001L)
                    .isSupported()
                    || new ContentInsertSupported(getContentResolver(), getContentUri())
                    .withValue("_id", 10001L)
                    .withValue("hour", 10001L)
                    .withValue("minutes", 10001L)
                    .withValue("daysofweek", 10001L)
                    .withValue("enabled", 10001L)
                    .withValue("snooze", 10001L)
                    .withValue("tone", 10001L)
                    .withValue("vib", 10001L)
                    .withValue("weather", 10001L)
                    .withValue("memo", 10001L)
                    .withValue("widget_yn", 10001L)
                    .isSupported();
    }

    @Override
    public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception 
    {
        // Stored before delegating, since onContentValues branches on it while the base class
        // processes this entry.
        this.version = entryHeader.getEntryVersion();
        super.restoreItem(entryHeader, imageReader);
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues evContentValues) {
        ContentValuesResult statusReturn = ContentValuesResult.Skip;
        if (super.onContentValues(evContentValues) == ContentValuesResult.Skip) {
            statusReturn = ContentValuesResult.Skip;
        }
        else { 

            logger.finest("Version is " + this.version);
            // Entries below version 2 skip the ringtone step and keep their backed-up tone value
            // unchanged.
            if (this.version >= 2) {

                logger.finest("This is an alarm ringtone from a v2 file");
                final String ringtoneFilename = evContentValues.getAsString("alarm_ringtone_filename");
                // The filename column is removed before any lookup, so it never reaches the
                // insert, even when it is null, unmatched or rejected.
                evContentValues.remove("alarm_ringtone_filename");
                if (ringtoneFilename != null) {
                    try {
                        if (this.audioHelper == null) {
                            this.audioHelper = new AudioHelper(this.context);
                        }
                        // Example: a row carrying filename "x.ogg" that the helper resolves has
                        // its tone replaced by the returned URI; a null result leaves the
                        // backed-up tone in place.
                        final String ringtoneUriString = this.audioHelper.getFileUri(ringtoneFilename);
                        if (ringtoneUriString != null) {
                            logger.finest("Alarm ringtone match: " + ringtoneUriString);
                            evContentValues.put("tone", ringtoneUriString);
                        }
                    } catch (IllegalArgumentException e) {
                        // Only IllegalArgumentException is caught here; the row continues with its
                        // original tone, while other runtime exceptions propagate out of
                        // onContentValues.
                        logger.warning("Short filename not found as ringtoneFileName is " + ringtoneFilename);
                    }
                }

            }
            // Trimming runs after any tone replacement, against a fresh cursor over the live
            // table, which is closed even if trimming throws.
            try {
                queryCursor = getContentResolver().query(getContentUri());
                CursorUtils.getTrimedContentValues(getContentResolver(), getContentUri(), evContentValues, queryCursor);
            }
            finally
            {
                CursorUtils.safeClose(queryCursor);
            }
            statusReturn = ContentValuesResult.Process;
        }
        
        return statusReturn;
    }

}
