/*
 * Backs up call logs from the platform CallLog.Calls URI and from LGCallLog.Calls under the
 * CallLogs category. The platform table is read with a plain query. The second definition is built
 * with a column type selector that reads only its date column as a long and every other column as
 * a string. backup logs both URIs at the finest level and then hands over to the content base.
 */
package com.belvirix.backup.provider.backup;

import android.database.Cursor;
import android.provider.CallLog;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGCallLog;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.content.ColumnType;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IColumnTypeSelector;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class CallLogBackupProvider extends ContentBackupProviderBase {
    private static Logger logger =
            Logger.getLogger(CallLogBackupProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.CallLogRoot;

    private static final String[] LG_F100L_PROJECTION = new String[]{
            "_id",
            "numberlabel",
            "modified_time",
            "number",
            "type",
            "date",
            "modified",
            "cnapname",
            "numbertype",
            "new",
            "duration",
            "cdnipnumber",
            "name"
    };

    /**
     * The two definitions are built in two ways: the constructor form, which takes a query, and
     * the builder form, which allows a column type selector to be attached.
     */
    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(CallLog.Calls.CONTENT_URI, EntryType.CallLogEntry, createQuery()),
        ContentUriBackupDefinition.create(LGCallLog.Calls.CONTENT_URI, EntryType.LgeCallLog)
                .withColumnTypeSelector(new IColumnTypeSelector() {
                    @Override
                    public ColumnType getType(Cursor cursor, int i) {
                        // the date column is read as long, every other column as string
                        if (cursor.getColumnName(i).equals("date")) {
                            return ColumnType.LongType;
                        } else {
                            return ColumnType.StringType;
                        }
                    }
                }).build()
    };

    /**
     * Returns a fresh QueryBuilder with nothing added to it.
     */
    private static QueryBuilder createQuery() {
        return QueryBuilder.create();
    }

	@Inject
	public CallLogBackupProvider(final IContentResolver contentResolver) {
        super(Category.CallLogs,
                ENTRY_ID,
                contentResolver,
                CONTENT_URI_ENTRY_TYPE_MAP);
	}

    @Override
    public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
        // The message is logged before delegating, so it appears even if the backup then throws.
        logger.finest("Backing up calllogs from " + LGCallLog.Calls.CONTENT_URI + " and " + CallLog.Calls.CONTENT_URI);
        super.backup(imageFileWriter, index);
    }
}
