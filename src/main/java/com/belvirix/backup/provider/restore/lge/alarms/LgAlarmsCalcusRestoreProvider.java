/*
 * Restores rows of the LGAlarms calcus table from a backup image, keeping only the listed columns
 * and writing to the calcus content URI keyed by _id. restoreItem records the entry version and
 * hands the entry to the base class. onContentValues keeps a row only when the base filter passes
 * it and its aid matches an alarm already recorded in the URI map. It then rewrites aid to that
 * alarm's new id and trims the values against the live table. Alarms must therefore be restored
 * before this table for its rows to be kept.
 */
package com.belvirix.backup.provider.restore.lge.alarms;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGAlarms;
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

import java.util.logging.Level;
import java.util.logging.Logger;

public class LgAlarmsCalcusRestoreProvider extends ContentRestoreProviderBase {

    private static Logger logger = Logger.getLogger(LgAlarmsCalcusRestoreProvider.class.getName());

    /**
     * Columns kept by the include filter given to the base class; isSupported probes the same ten
     * columns.
     */
    private static final String[] LG_ALARMS_RESTORE_PROPERTIES = new String[] { "stop",
        "enabled",
        "time",
        "minutes",
        "_id",
        "status",
        "daysofweek",
        "hour",
        "aid",
        "aindex"
    };
    
    public static final EntryType ENTRY_ID = EntryType.LgeAlarmsCalcus;

    private short version;
    /**
     * Shared by the constructor and onContentValues; each use assigns a fresh query result and
     * closes it in a finally block, so no cursor stays open between calls.
     */
    private Cursor queryCursor = null;

    // Constructor
    @Inject
    public LgAlarmsCalcusRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap, Logger logger) 
    {
        super(Category.SystemSettings, ENTRY_ID, contactResolver, uriMap, 
        		new IncludePropertyFilter(LG_ALARMS_RESTORE_PROPERTIES), 
        		new IdentityUriBuilder(LGAlarms.getCalcusContentUri(contactResolver)),
        		LGAlarms.getCalcusContentUri(contactResolver),
        		"_id");
        // Opens and at once closes a cursor over the calcus table without reading its rows. An
        // exception whose message starts with "Invalid tables" is logged and ends the constructor
        // early, skipping the last log line; any other exception is swallowed. The logger here is
        // the injected parameter, which shadows the static field.
        try {
            queryCursor = getContentResolver().query(getContentUri());
        }
        catch(Exception eContent){
            if(eContent.getMessage().startsWith("Invalid tables")){
                logger.log(Level.FINEST,"Something >>>> ", eContent);
                return;
            }
        }
        finally
        {
            CursorUtils.safeClose(queryCursor);
        }
        logger.finest("LgAlarmsCalcusRestoreProvider");
    }

    @Override
    public boolean isSupported(Index idx, ImageEntryHeader header) {
        logger.finest("isSupported");
        // Builds an insert probe with every restored column set to 10001 and returns its verdict;
        // idx and header play no part in the result.
        return new ContentInsertSupported(getContentResolver(), getContentUri())
        		.withValue("stop", 10001L)
                .withValue("enabled", 10001L)
                .withValue("time", 10001L)
                .withValue("minutes", 10001L)
                .withValue("_id", 10001L)
                .withValue("status", 10001L)
                .withValue("daysofweek", 10001L)
                .withValue("hour", 10001L)
                .withValue("aid", 10001L)
                .withValue("aindex", 10001L)
                .isSupported();
    }

    @Override
    public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception
    {
        // onContentValues logs this.version, so it is set before the base class processes the
        // entry.
        this.version = entryHeader.getEntryVersion();
        super.restoreItem(entryHeader, imageReader);
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues contentValues) {
        ContentValuesResult statusReturn = ContentValuesResult.Skip;
        if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
            statusReturn = ContentValuesResult.Skip;
        }
        else { 
            
            // Only restore entries whose alarm was restored; point the aid at the alarm's new id
            final Uri alarmUri = LGAlarms.getAlarmContentUri(this.getContentResolver());
            
            if (this.getUriMap().uriExists(alarmUri, contentValues.getAsString("aid"))) {
                
                // Example: a row backed up with aid "5", whose alarm was restored under id "12",
                // is written with aid "12".
                final String newId = this.getUriMap().getNewId(alarmUri, contentValues.getAsString("aid"));
                logger.fine("Updated LGAlarms.Calcus.AID from " + contentValues.getAsString("aid") + " to " + newId);
                contentValues.put("aid", newId);
    
                logger.finest("Version is " + this.version);

                try {
                    // Trimming runs after the aid rewrite, against a fresh cursor over the live
                    // table, and the cursor is closed even if trimming throws.
                    queryCursor = getContentResolver().query(getContentUri());
                    CursorUtils.getTrimedContentValues(getContentResolver(), getContentUri(), contentValues, queryCursor);
                }
                finally
                {
                    CursorUtils.safeClose(queryCursor);
                }
                statusReturn = ContentValuesResult.Process;
    
            } else {
                statusReturn = ContentValuesResult.Skip;
            }
        }
        
        return statusReturn;
    }
}
