/*
 * Restores rows of the LGAlarms cities table from a backup image, keeping only the twelve listed
 * columns and writing to the cities content URI keyed by _id. restoreItem records the entry
 * version and passes the entry to the base class. onContentValues trims each row the base filter
 * keeps against the live table and marks it for processing. Unlike the calcus provider, it remaps
 * no ids, so these rows do not depend on any other table being restored first.
 */
package com.belvirix.backup.provider.restore.lge.alarms;

import android.content.ContentValues;
import android.database.Cursor;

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

public class LgAlarmsCitiesRestoreProvider extends ContentRestoreProviderBase {

    private static Logger logger = Logger.getLogger(LgAlarmsCitiesRestoreProvider.class.getName());

    /**
     * Twelve columns kept by the include filter; isSupported probes exactly this set.
     */
    private static final String[] LG_ALARMS_RESTORE_PROPERTIES = new String[] { "_id",
        "country_en",
        "country_ko",
        "state_code",
        "state_en",
        "state_ko",
        "city_en",
        "city_ko",
        "timezone",
        "request",
        "defaultcity",
        "unit"
    };
    
    public static final EntryType ENTRY_ID = EntryType.LgeAlarmsCities;

    private short version;
    /**
     * Shared by the constructor and onContentValues; every use assigns a fresh query and closes it
     * in finally.
     */
    private Cursor queryCursor = null;

    // Constructor
    @Inject
    public LgAlarmsCitiesRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap, Logger logger) 
    {
        super(Category.SystemSettings, ENTRY_ID, contactResolver, uriMap, 
        		new IncludePropertyFilter(LG_ALARMS_RESTORE_PROPERTIES), 
        		new IdentityUriBuilder(LGAlarms.getCitiesContentUri(contactResolver)),
        		LGAlarms.getCitiesContentUri(contactResolver),
        		"_id");
        // Opens and closes a cursor over the cities table without reading it. An "Invalid tables"
        // exception is logged through the injected logger parameter, which shadows the static
        // field, and ends the constructor early. Other exceptions are swallowed, and construction
        // continues.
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
        logger.finest("LgAlarmsCitiesRestoreProvider");
    }

    @Override
    public boolean isSupported(Index idx, ImageEntryHeader header) {
        logger.finest("isSupported");
        // Every column, including text ones such as city_en, is probed with the value 10001; idx
        // and header are not consulted.
        return new ContentInsertSupported(getContentResolver(), getContentUri())
        		.withValue("_id", 10001L)
        		.withValue("country_en", 10001L)
        		.withValue("country_ko", 10001L)
        		.withValue("state_code", 10001L)
        		.withValue("state_en", 10001L)
        		.withValue("state_ko", 10001L)
        		.withValue("city_en", 10001L)
        		.withValue("city_ko", 10001L)
        		.withValue("timezone", 10001L)
        		.withValue("request", 10001L)
        		.withValue("defaultcity", 10001L)
        		.withValue("unit", 10001L)
        		.isSupported();
    }

    @Override
    public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception 
    {
        // Set before delegating because onContentValues logs it while the base class handles this
        // entry.
        this.version = entryHeader.getEntryVersion();
        super.restoreItem(entryHeader, imageReader);
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues evContentValues) {
        ContentValuesResult statusReturn = ContentValuesResult.Skip;
        // A row the base filter skips is returned as Skip untouched; any other row ends as
        // Process.
        if (super.onContentValues(evContentValues) == ContentValuesResult.Skip) {
            statusReturn = ContentValuesResult.Skip;
        }
        else { 
            logger.finest("Version is " + this.version);

            // A fresh cursor over the live table feeds the trimming call and is closed even if
            // that call throws.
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
