/*
 * Decides whether a contact or group row is synced with an account, and holds column names and
 * content URIs for extra tables under the "contacts" authority. A non-empty sync id always counts
 * as synced. Without one, the row counts as synced only when the SDK level is at least ECLAIR and
 * the first row of a contract-table query, keyed by the row's id, has a non-empty account_name.
 * People and Groups each bind that check to their own contract URI and where clause. The SDK
 * comparison runs once, when the class loads, and is reused by every call.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.text.TextUtils;

import java.util.logging.Logger;

public class ContactsExtra {
    private static Logger logger = Logger.getLogger(ContactsExtra.class.getName());

    private static final String AUTHORITY = "contacts";

    public static final String CONTACT_CONTRACTS_AUTHORITY = "com.android.contacts";

    private static final int ECLAIR_VERSION_CODE = Build.VERSION_CODES.ECLAIR;

    /**
     * The SDK string is parsed once at class load and compared with ECLAIR (5); for example, "7"
     * gives true and "4" gives false.
     */
    private static Boolean supportsContactContracts = Integer.parseInt(Build.VERSION.SDK) >= ECLAIR_VERSION_CODE;

    static {
        // A message is logged only when contracts are supported; the unsupported case stays
        // silent.
        if (supportsContactContracts) {
            logger.info("Android version support ContactsContracts");
        }
    }

    /**
     * Both ids are read from the cursor's current row, so the caller must have positioned the
     * cursor already; an absent column or an empty value reaches the next overload as null.
     */
    public static boolean isSynced(IContentResolver contentResolver, Cursor cursor, String syncIdColumnName, String lookupIdColumnName, Uri contractsContentUri, String contractsWhereClause) {
        String syncId = CursorUtils.getStringValue(cursor, syncIdColumnName);
        String lookupId = CursorUtils.getStringValue(cursor, lookupIdColumnName);
        return isSynced(contentResolver, syncId, lookupId, contractsContentUri, contractsWhereClause);
    }

    /**
     * With syncId null, lookupId "42" and the clause "contact_id=?", the contract table is queried
     * for contact_id 42. If the first row's account_name is "", the result is false. Because
     * lookupId fills the only selection argument, contractsWhereClause needs exactly one "?".
     */
    public static boolean isSynced(IContentResolver contentResolver, String syncId, String lookupId, Uri contractsContentUri, String contractsWhereClause) {
        boolean isSynced = false;

        logger.finest("isSynced(syncId=" + syncId + ", lookupId=" + lookupId + ")");
        // TextUtils.isEmpty treats null and "" alike, so both take the query path.
        if (TextUtils.isEmpty(syncId)) {
            logger.finest("SyncId is null");
            if (supportsContactContracts) {
                Cursor contractsCursor = null;
                try {
                    // The null projection returns every column, so account_name can be read by
                    // name if the table has it.
                    contractsCursor = contentResolver.query(contractsContentUri, null, contractsWhereClause, new String[]{lookupId}, null);
                    // Only the first matching row is inspected; a contact with several raw
                    // contacts is judged by whichever row the provider returns first.
                    if (contractsCursor != null && contractsCursor.moveToFirst()) {
                        String syncAccount = CursorUtils.getStringValue(contractsCursor, "account_name");
                        logger.finest("Sync account on " + contractsContentUri + " is " + syncAccount);

                        logger.finest("Found account_name=" + syncAccount);
                        isSynced = (syncAccount != null &&
                                    !TextUtils.isEmpty(syncAccount));
                    } else {
                        logger.finest("No raw contact found for id " + lookupId);
                    }
                } finally {
                    if (contractsCursor != null) {
                        contractsCursor.close();
                    }
                }
            }
        } else {
            logger.finest("SyncId is not null");
            isSynced = true;
        }

        return isSynced;
    }

    public static boolean isContactContractsSupported() {
        return supportsContactContracts;
    }

    /**
     * These are plain column-name constants with no logic; NON_SYNCABLE_ACCOUNT is a value, not a
     * column.
     */
    public static final class SyncColumns {
        public static final String SYNC_SPRITE_SYNC_MARKER = "_sprite_sync_marker";

        public static final String SYNC_ACCOUNT = "_sync_account";
        public static final String SYNC_LOCAL_ID = "_sync_local_id";
        public static final String SYNC_DIRTY = "_sync_dirty";
        public static final String SYNC_ID = "_sync_id";
        public static final String SYNC_TIME = "_sync_time";
        public static final String SYNC_VERSION = "_sync_version";

        public static final String NON_SYNCABLE_ACCOUNT = "non_syncable";

    }

    public static final class People {

        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";

        public static final String EXTRA_GROUP = "extra_group";

        /**
         * The current row's _ID is matched against contact_id in raw contacts, which links a
         * contact to its raw rows.
         */
        public static boolean isSynced(IContentResolver contentResolver, Cursor cursor) {
            return ContactsExtra.isSynced(contentResolver, cursor, SyncColumns.SYNC_ID, android.provider.BaseColumns._ID, ContactsContract.RawContacts.CONTENT_URI, "contact_id=?");
        }

        public static boolean isSynced(IContentResolver contentResolver, String syncId, String lookupId) {
            return ContactsExtra.isSynced(contentResolver, syncId, lookupId, ContactsContract.RawContacts.CONTENT_URI, "contact_id=?");
        }
    }

    public static final class EventsMap {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events_map");

        public static final String CONTENT_DIRECTORY = "events_map";

        public static final String _ID = "_id";

        public static final String PERSON_ID = "person";

        public static final String EVENT_ID = "event_id";

        public static final String START_TIME = "start_time";

        public static final String END_TIME = "end_time";

        public static final String TYPE = "type";

        public static final String CHECKED = "checked";

        public static final String SOURCE = "source";
    }

    public static final class SocialNetworkMap {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +"/SNMap");

        public static final String _ID = "_id";

        /**
         * The person column is named "people" here, "person" in EventsMap and PhotosHiResSemc, and
         * "cid" in SocialNetworkSemc, so callers must use each class's own constant.
         */
        public static final String PERSON_ID = "people";

        public static final String USER_ROW_ID = "user_row_id";

        public static final String USER_ID = "user_id";

        public static final String FULL_NAME = "full_name";

        public static final String AUTO_SYNC = "autosync";

        public static final String STATUS = "status";

        public static final String SOCIAL_ID = "social_id";

        public static final String ACTIVE_ROW_ID = "active_row_id";

        public static final String CONTENT_DIRECTORY = "SNMap";

        public static final String PROFILE_BIRTHDAY_UPDATE_TIME = "profile_birthday_update_time";
    }

    public static final class SocialNetworkSemc {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +"/sns");

        public static final String PERSON_ID = "cid";

        public static final String SID = "sid";

        public static final String _ID = "_id";

        public static final String SNS_SERVICE_NAME = "sns";

        public static final String CONTENT_DIRECTORY = "sns";
    }

    public static final class MyContactCard {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +  "/myContactCard");

        public static final String _ID = "_id";

        public static final String BLOBDATA = "blobdata";

        public static final String TYPE = "type";

        public static final String DATA2 = "data2";

        public static final String SUBTYPE = "subtype";

        public static final String CONTENT_DIRECTORY = "myContactCard";
    }

    public static final class PhotosHiResSemc {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +  "/hrphotos");

        public static final String CONTENT_DIRECTORY = "hrphotos";

        public static final String _ID = "_id";

        public static final String PERSON_ID = "person";

        public static final String DATA = "data";
    }

    public static final class Groups {

        /**
         * Groups are matched on their own _id in the contract groups table, not on a contact id.
         */
        public static boolean isSynced(IContentResolver contentResolver, Cursor cursor) {
            return ContactsExtra.isSynced(contentResolver, cursor, SyncColumns.SYNC_ID, android.provider.BaseColumns._ID, ContactsContract.Groups.CONTENT_URI, "_id=?");
        }

        public static boolean isSynced(IContentResolver contentResolver, String syncId, String lookupId) {
            return ContactsExtra.isSynced(contentResolver, syncId, lookupId, ContactsContract.Groups.CONTENT_URI, "_id=?");
        }

        /**
         * Scans every group from the legacy Contacts.Groups URI and returns the _id of the first
         * exact, case-sensitive name match. It returns -1 when there is no match, when the cursor
         * is null or empty, or when name is null. Rows whose name is null or empty are skipped.
         */
        public static long findGroupIdByName(IContentResolver contentResolver, String name) {
            Cursor c = null;
            try {
                c = contentResolver.query(Contacts.Groups.CONTENT_URI);
                if (CursorUtils.moveToFirst(c)) {
                    do {
                        String groupeName = CursorUtils.getStringValue(c, Contacts.GroupsColumns.NAME);
                        if (groupeName != null && groupeName.equals(name)) {
                            // Returning from inside the try still runs the finally block, so the
                            // cursor is closed on a match too.
                            return c.getLong(c.getColumnIndex(Contacts.Groups._ID));
                        }
                    } while(c.moveToNext());
                } 
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return -1;
        }
    }
}
