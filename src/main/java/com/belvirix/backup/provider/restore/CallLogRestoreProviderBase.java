/*
 * Restores call log rows into the platform Calls table for one entry type, keeping only the listed
 * columns and using _ID as the id column. preRestore empties the tables. onContentValues lets the
 * base strip the old id and then drops optional columns the device lacks. Two insert probes decide
 * which columns those are, once per process, and their answers sit in static fields shared by
 * every instance.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.provider.CallLog.Calls;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGCallLog;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;

import java.util.logging.Logger;

public class CallLogRestoreProviderBase extends ContentRestoreProviderBase {

    private static Logger logger = Logger
            .getLogger(CallLogRestoreProviderBase.class.getName());

    /**
     * Null means not yet probed. After the first row is processed these hold the probe results for
     * all later rows and all instances.
     */
    private static Boolean deviceSupportsExtendedCallLogFields = null;
    private static Boolean deviceSupportsExtendedGroupFields = null;

    /**
     * Columns passed to the IncludePropertyFilter. The two literal names are not Calls constants,
     * and the group probe below checks whether the device accepts them.
     */
    private final static String CALL_LOG_RESTORE_PROPERTIES[] = {
        Calls._ID,
        Calls.NEW,
        Calls.DURATION,
        Calls.NUMBER,
        Calls.TYPE,
        Calls.DATE,
        Calls.CACHED_NUMBER_LABEL,
        Calls.CACHED_NUMBER_TYPE,
        "groupcall_info",
        "groupcall_number"
    };

    @Inject
    public CallLogRestoreProviderBase(IContentResolver contactResolver,
            IContentUriMap uriMap, EntryType entryType) {
        super(Category.CallLogs, entryType, contactResolver,
                uriMap, new IncludePropertyFilter(CALL_LOG_RESTORE_PROPERTIES),
                new IdentityUriBuilder(Calls.CONTENT_URI), Calls.CONTENT_URI, Calls._ID);
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        super.preRestore(providerContext);

        IContentResolver contentResolver = getContentResolver();

        // Besides Calls.CONTENT_URI, which the base clears, also empty the additional calls URI,
        // but only when the resolver reports it is supported.
        if (LGCallLog.Calls.isSupported(contentResolver)) {
            contentResolver.delete(LGCallLog.Calls.CONTENT_URI);
        }
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues contentValues) {

        // The base call comes first because it saves the row's _ID into oldId and removes it from
        // the row. A Skip from it is passed on before any column is touched.
        if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
            return ContentValuesResult.Skip;
        }

        // Probe the device once for optional call log columns
        if (deviceSupportsExtendedCallLogFields == null) {
            deviceSupportsExtendedCallLogFields =
                    supportsExtendedCallLogFields();
        }

        if (deviceSupportsExtendedGroupFields == null) {
            deviceSupportsExtendedGroupFields =
                    supportsExtendedGroupFields();
        }

        // "numberlabel" and "numbertype" are the column names behind Calls.CACHED_NUMBER_LABEL and
        // CACHED_NUMBER_TYPE, so on a device that failed the probe the row is inserted without
        // those two values.
        if (!deviceSupportsExtendedCallLogFields) {
            contentValues.remove("numberlabel");
            contentValues.remove("numbertype");
        }

        if (!deviceSupportsExtendedGroupFields) {
            contentValues.remove("groupcall_info");
            contentValues.remove("groupcall_number");
        }

        return ContentValuesResult.Process;
    }

    /**
     * Runs a ContentInsertSupported probe against Calls.CONTENT_URI with a test row carrying a
     * number label, set to delete that row by _id, and logs and returns its verdict.
     */
    public Boolean supportsExtendedCallLogFields() {
        Boolean supportsExtendedValues = false;

        supportsExtendedValues = new ContentInsertSupported(
                getContentResolver(), Calls.CONTENT_URI)
            .withValue("number", "123")
            .withValue("numberlabel", "test")
            .withValue("type", Calls.OUTGOING_TYPE)
            .deleteWhereId("_id")
            .isSupported(true);

        logger.fine("Extended CallLog fields supported: " + supportsExtendedValues);

        return supportsExtendedValues;

    }

    /**
     * The same probe, with both group columns and a type of 713 on the test row; the result
     * decides whether onContentValues removes those columns.
     */
    public Boolean supportsExtendedGroupFields() {
        Boolean supportsExtendedGroupValues = false;

        supportsExtendedGroupValues = new ContentInsertSupported(
                getContentResolver(), Calls.CONTENT_URI)
            .withValue("number", "123")
            .withValue("groupcall_info", "1|1")
            .withValue("groupcall_number", "01055501234|01055505678")
            .withValue("type", 713)
            .deleteWhereId("_id")
            .isSupported(true);

        logger.fine("Extended CallLog Group fields supported: " + supportsExtendedGroupValues);

        return supportsExtendedGroupValues;

    }
}
