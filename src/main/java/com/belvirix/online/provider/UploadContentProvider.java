/*
 * Exposes an uploads database through four URI shapes: the upload collection, a single upload, the
 * parts of one upload, and a single part. Every public entry point first runs the permission
 * check, then maps the URI to a table and an id filter through WhereBuilder before touching
 * SQLite. Inserting a part, or updating a single part's bytes_uploaded, recomputes the owning
 * upload's summed totals. Changes to uploads restart UploadService. The URI matcher is static and
 * built in the first onCreate, so onCreate must run before any other method.
 */
package com.belvirix.online.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.SqlSelection;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.online.profile.Profile;
import com.belvirix.online.provider.UploadsDatabaseHelper.Tables;
import com.belvirix.online.service.UploadService;

import java.util.logging.Logger;

import javax.inject.Inject;

import roboguice.content.RoboContentProvider;

public class UploadContentProvider extends RoboContentProvider {
    private static final Logger logger = Logger.getLogger(UploadContentProvider.class
            .getName());

    private UploadsDatabaseHelper openHelper;
    /**
     * Shared across instances and built lazily in onCreate. Every method that calls match relies
     * on onCreate having run first.
     */
    private static UriMatcher URI_MATCHER = null;

    /**
     * Codes returned by URI_MATCHER. WhereBuilder and the insert, update and getType switches
     * branch on them.
     */
    private static final int UPLOADS = 1;
    private static final int UPLOAD_ID = 2;
    private static final int PARTS = 3;
    private static final int PART_ID = 4;

    /**
     * Sets an upload's bytes_uploaded to the sum over its parts. The statement ends at 'WHERE _id
     * =' so the caller appends the numeric upload id; for example, id 7 gives '... WHERE _id =7'.
     */
    private static final String UPDATE_BYTES_UPLOADED_SQL = "UPDATE "
            + Tables.UPLOAD + " SET bytes_uploaded = "
            + "( SELECT COALESCE (SUM(bytes_uploaded), 0) AS sumBytes FROM "
            + Tables.PART
            + " as p WHERE upload._id = upload_id GROUP BY upload_id)"
            + " WHERE _id =";

    /**
     * Same shape as the bytes statement, but it sums total_bytes and binds the upload id through
     * the '?' placeholder.
     */
    private static final String UPDATE_TOTAL_BYTES_SQL = "UPDATE "
            + Tables.UPLOAD + " SET total_bytes = "
            + "( SELECT COALESCE (SUM(total_bytes), 0) AS sumBytes FROM "
            + Tables.PART
            + " as p WHERE upload._id = upload_id GROUP BY upload_id)"
            + " WHERE _id = ?";

    @Inject
    private Profile profile;

    @Override
    public boolean onCreate() {
        super.onCreate();
        Context context = getContext();

        openHelper = new UploadsDatabaseHelper(context);
        // The authority is set on UploadsContract before the patterns are registered, because each
        // addURI reads it back from there. The '#' wildcard matches only numeric segments, so
        // 'upload/abc' gives NO_MATCH.
        if (URI_MATCHER == null) {
            URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
            UploadsContract.setAuthority(profile.getUploadsAuthority());
            URI_MATCHER.addURI(UploadsContract.getAuthority(), "upload",
                    UPLOADS);
            URI_MATCHER.addURI(UploadsContract.getAuthority(), "upload/#",
                    UPLOAD_ID);
            URI_MATCHER.addURI(UploadsContract.getAuthority(),
                    "upload/#/parts", PARTS);
            URI_MATCHER.addURI(UploadsContract.getAuthority(), "part/#",
                    PART_ID);
        }

        // Starts UploadService as soon as the provider is created, not only after the first change
        // to an upload.
        context.startService(new Intent(context, UploadService.class));

        return true;
    }

    @Override
    public String getType(Uri uri) {
        checkPermission();
        int match = URI_MATCHER.match(uri);
        String ret;
        // Maps each match code to a dir (collection) or item (single row) MIME type. Any URI
        // outside the four patterns throws.
        switch (match) {
        case UPLOADS:
            ret = "vnd.android.cursor.dir/vnd.belvirix.uploads.upload";
            break;
        case UPLOAD_ID:
            ret = "vnd.android.cursor.item/vnd.belvirix.uploads.upload";
            break;
        case PARTS:
            ret = "vnd.android.cursor.dir/vnd.belvirix.uploads.part";
            break;
        case PART_ID:
            ret = "vnd.android.cursor.item/vnd.belvirix.uploads.part";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        checkPermission();
        // WhereBuilder picks the table from the URI and adds the URI's id filter ahead of the
        // caller's selection and arguments.
        WhereBuilder whereBuilder = new WhereBuilder(uri, selection,
                selectionArgs).build();
        String tableName = whereBuilder.getTableName();
        SqlSelection sqlSelection = whereBuilder.getSelection();

        // Query the database
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor ret = db.query(tableName, projection,
                sqlSelection.getSelection(), sqlSelection.getParameters(),
                null, null, sortOrder);

        // Setup notification URI
        if (ret != null) {
            // Registering the request URI lets this cursor be told when insert, update or delete
            // call notifyChange for it.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        } else {
            logger.warning("Query failed in uploads database");
        }
        // May be null when the query fails, so callers must check.
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        checkPermission();
        Uri ret = null;
        String tableName = null;
        ContentValues toInsert;
        boolean is_part = false;
        long uploadId = -1;

        // Only the upload collection and an upload's parts collection accept inserts. Single-row
        // URIs throw.
        switch (URI_MATCHER.match(uri)) {
        case UPLOADS: {
            // Destination and data are required
            toInsert = new ContentValues();
            copyContentValueString("title", initialValues, toInsert, false);
            copyContentValueString("description", initialValues, toInsert,
                    false);
            copyContentValueString("destination", initialValues, toInsert,
                    true);
            copyContentValueString("data", initialValues, toInsert, true);

            // Set initial status
            toInsert.put("status", UploadsContract.STATUS_PENDING_PAUSED);
            toInsert.put("lastmodified", System.currentTimeMillis());

            copyContentValueInteger("allowed_network_types", initialValues,
                    toInsert, false);
            copyContentValueBoolean("allow_roaming", initialValues,
                    toInsert, false);
            copyContentValueString("notificationpackage", initialValues, toInsert,
                    false);
            // getAsInteger yields null when the key is missing, holds null or cannot be read as an
            // integer. Each of these cases gets VISIBILITY_VISIBLE_NOTIFY_COMPLETED.
            Integer visibility = initialValues
                    .getAsInteger("visibility");
            if (visibility == null) {
                toInsert.put("visibility", UploadsContract.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                copyContentValueInteger("visibility",
                        initialValues, toInsert, false);
            }
            tableName = Tables.UPLOAD;
            break;
        }
        case PARTS: {
            is_part = true;
            // The id in the uri path is the upload id
            String id = uri.getPathSegments().get(1);
            // For 'upload/12/parts', segment 1 is '12'. The matcher's '#' guarantees digits here.
            uploadId = Long.parseLong(id);

            // Put the upload id as a column here
            initialValues.put("upload_id", uploadId);
            initialValues.put("status", UploadsContract.PART_STATUS_PENDING);
            toInsert = initialValues;
            tableName = Tables.PART;
            break;
        }

        default:
            throw new IllegalArgumentException(
                    "Insert to unknown/invalid URI " + uri);
        }

        // Insert into the database
        SQLiteDatabase db = openHelper.getWritableDatabase();
        long rowID = db.insert(tableName, null, toInsert);

        // Notify that insert was successful
        if (rowID != -1) {
            // Appends the new row id to the request URI; for example, 'upload/12/parts' with row
            // 40 becomes 'upload/12/parts/40'.
            ret = ContentUris.withAppendedId(uri, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            logger.severe("Couldn't insert into part table");
        }

        // Runs after the insert so that the new part's total_bytes is included in the upload's
        // sum.
        if (is_part) {
            // If the insert was into a part table, we need to update the total
            // bytes for the upload
            if (uploadId != -1) {
                updateTotalBytes(db, uploadId);
            } else{
                throw new IllegalStateException("No upload_id in parts insert");
            }
        }

        return ret;

    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        checkPermission();

        WhereBuilder whereBuilder = new WhereBuilder(uri, where, whereArgs)
                .build();
        int matched = whereBuilder.getMatch();
        String tableName = whereBuilder.getTableName();
        SqlSelection sqlSelection = whereBuilder.getSelection();

        // We need to know whether the update will affect the service
        boolean service_affected = false;
        // Any change to upload rows, whether the collection or a single row, restarts
        // UploadService after the write. Changes to parts do not.
        if (matched == UPLOADS || matched == UPLOAD_ID) {
            service_affected = true;
        }

        // Update the database
        SQLiteDatabase db = openHelper.getWritableDatabase();
        boolean bytes_updated = false;
        // Only an update to a single part that carries bytes_uploaded triggers the refresh of the
        // upload's summed bytes.
        if (matched == PART_ID
                && values.containsKey("bytes_uploaded")) {
            bytes_updated = true;
        }
        int count = db.update(tableName, values, sqlSelection.getSelection(),
                sqlSelection.getParameters());

        // Notify observers
        getContext().getContentResolver().notifyChange(uri, null);

        // Notify service if neccessary
        if (service_affected) {
            getContext().startService(
                    new Intent(getContext(), UploadService.class));
        }

        // Update total bytes uploaded if necessary
        if (bytes_updated) {
            Cursor c = null;
            long id = -1;
            try {
                // Reads the part's upload_id back through the content resolver, which routes to
                // this provider's query with the same part URI. The caller's where clause is not
                // applied.
                c = getContext().getContentResolver().query(uri,
                        new String[] { "upload_id" }, null, null, null);
                if (c != null && c.moveToFirst()) {
                    id = c.getLong(0);
                }
            } finally {
                // Closes the cursor even if the query throws.
                CursorUtils.safeClose(c);
            }
            // id stays -1 when the part row is not found, and then no sum is recomputed.
            if (id != -1) {
                StringBuffer sql = new StringBuffer(UPDATE_BYTES_UPLOADED_SQL);
                sql.append(id);
                db.execSQL(sql.toString());
                // Observers of the upload collection are notified because the parent row changed,
                // not just the part.
                getContext().getContentResolver().notifyChange(
                        UploadsContract.Upload.getContentUri(), null);
            }
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkPermission();

        WhereBuilder whereBuilder = new WhereBuilder(uri, selection,
                selectionArgs).build();
        String tableName = whereBuilder.getTableName();
        SqlSelection sqlSelection = whereBuilder.getSelection();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Deleting upload rows also removes their parts through the database trigger. The
        // notification covers only the request URI.
        int count = db.delete(tableName, sqlSelection.getSelection(),
                sqlSelection.getParameters());
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    void checkPermission() {
        // The permission is enforced only when the profile asks for it. Otherwise the call
        // proceeds without a check.
        if (profile.shouldEnforceUploadPermission()) {
            getContext()
                    .enforceCallingOrSelfPermission(
                            "com.belvirix.backup.permission.ACCESS_UPLOAD_MANAGER",
                            "com.belvirix.backup.permission.ACCESS_UPLOAD_MANAGER is required to use the upload manager");
        }
    }

    /**
     * Segment 1 holds the number in 'upload/#', 'part/#' and 'upload/#/parts'.
     */
    private String getIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private void updateTotalBytes(SQLiteDatabase db, long uploadId) {
        // Binds the id as the single '?' argument of UPDATE_TOTAL_BYTES_SQL.
        db.execSQL(UPDATE_TOTAL_BYTES_SQL, new Long[] { uploadId });
    }

    /**
     * Created fresh for each call. build must run before the getters, which otherwise return null
     * or 0.
     */
    private class WhereBuilder {
        private Uri uri;
        private String where;
        private String[] whereArgs;
        private int match;
        private String tableName;
        private SqlSelection selection;

        public WhereBuilder(Uri uri, String where, String[] whereArgs) {
            this.uri = uri;
            this.where = where;
            this.whereArgs = whereArgs;
        }

        public SqlSelection getSelection() {
            return selection;
        }

        public String getTableName() {
            return tableName;
        }

        public int getMatch() {
            return match;
        }

        public WhereBuilder build() {
            match = URI_MATCHER.match(uri);
            selection = new SqlSelection();
            tableName = null;

            switch (match) {
            // UPLOAD_ID and PART_ID fall through to their collection cases so that, after adding
            // the id filter, they share the table assignment.
            case UPLOAD_ID:
                selection.appendClause("_id = ?",
                        new String[] { getIdFromUri(uri) });
            case UPLOADS:
                tableName = Tables.UPLOAD;
                break;
            case PART_ID:
                selection.appendClause("_id = ?",
                        new String[] { getIdFromUri(uri) });
            case PARTS:
                tableName = Tables.PART;
                // This guard stops a fallen-through PART_ID from also filtering on upload_id,
                // because in 'part/#' segment 1 is the part id.
                if (match == PARTS) {
                    selection.appendClause("upload_id = ?",
                            new String[] { getIdFromUri(uri) });
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
            }

            // Add existing selection
            selection.appendClause(where, whereArgs);

            return this;
        }
    }

    /**
     * Copies the key only if present, read as a String. A missing key is skipped silently unless
     * it is required, in which case it throws.
     */
    private void copyContentValueString(String key,
            ContentValues initialValues, ContentValues toInsert,
            boolean required) {
        if (initialValues.containsKey(key)) {
            toInsert.put(key, initialValues.getAsString(key));
        } else {
            if (required)
                throw new IllegalStateException("Must provide field: " + key);
        }
    }

    /**
     * Same contract as the String copy, converting with getAsInteger. A value that can't be read
     * as an integer is stored as null.
     */
    private void copyContentValueInteger(String key,
            ContentValues initialValues, ContentValues toInsert,
            boolean required) {
        if (initialValues.containsKey(key)) {
            toInsert.put(key, initialValues.getAsInteger(key));
        } else {
            if (required)
                throw new IllegalStateException("Must provide field: " + key);
        }
    }

    /**
     * Same contract again, converting with getAsBoolean.
     */
    private void copyContentValueBoolean(String key,
            ContentValues initialValues, ContentValues toInsert,
            boolean required) {
        if (initialValues.containsKey(key)) {
            toInsert.put(key, initialValues.getAsBoolean(key));
        } else {
            if (required)
                throw new IllegalStateException("Must provide field: " + key);
        }
    }
}
