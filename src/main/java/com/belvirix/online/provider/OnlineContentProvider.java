/*
 * Exposes online storage locations, their files and their account settings to other apps through
 * content URIs. The first successful onCreate sets the contract authority from the profile and
 * builds a shared URI matcher. Every ContentProvider entry point except onCreate first calls
 * checkPermission, then matches the URI. Queries go to locationQuery, fileQuery or accountQuery,
 * which build MatrixCursors from LocationManager data. delete removes one file, and update
 * rewrites account settings or triggers a refresh. openFile serves file contents read-only, either
 * by streaming through a pipe filled by writeDataToPipe or by downloading into tempDir and
 * returning a descriptor that deletes the copy when closed.
 */
package com.belvirix.online.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.belvirix.android.online.OnlineContract;
import com.belvirix.android.os.Versions;
import com.belvirix.online.config.LocationConfig;
import com.belvirix.online.location.Location;
import com.belvirix.online.location.LocationFile;
import com.belvirix.online.location.LocationManager;
import com.belvirix.online.profile.Profile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import roboguice.content.RoboContentProvider;

/**
 * Implements PipeHelper.PipeDataWriter so that openFile can pass this instance as the writer on
 * releases before Honeycomb.
 */
public class OnlineContentProvider extends RoboContentProvider implements PipeHelper.PipeDataWriter<OnlineContentProvider.PipeArgs> {
    private static final Logger logger = Logger.getLogger(OnlineContentProvider.class.getName());

    /**
     * Built by the first successful onCreate and then reused by every instance in the process, so
     * all matches use the authority set at that time.
     */
    private static UriMatcher URI_MATCHER = null;

    /**
     * Match codes returned by URI_MATCHER; UriMatcher.NO_MATCH is -1, so it never collides with
     * these values.
     */
    private static final int LOCATIONS = 1;
    private static final int LOCATION_TAG = 2;
    private static final int LOCATION_FILES = 3;
    private static final int LOCATION_FILE_ID = 4;
    private static final int ACCOUNTS = 5;
    private static final int ACCOUNT_BY_LOCATION = 6;
    private static final int ACCOUNT_REFRESH = 7;
    private static final int LOCATION_FILE_ID_DATA = 8;

    /**
     * Column order must line up with the Object[] built in locationQuery; the three flags are
     * stored as 1 or 0.
     */
    private static final String[] LOCATION_COLUMNS = new String[] { "display_name", "name",
            "configured", "enabled", "available" };

    /**
     * Rows come from LocationFile.toArray, so that array's element order must follow these names.
     */
    private static final String[] FILE_COLUMNS = new String[] { "_id", "name", "location_id",
            "scheduled", "remote", "compressed", "encrypted_with_password", "encrypted_with_key",
            "modified_date", "size", "download_data", "location_data1" };

    /**
     * Rows come from LocationConfig.toArray, so its order must follow these names.
     */
    private static final String[] ACCOUNT_COLUMNS = new String[] { "tag", "account_name",
            "account_type", "auth_token", "auth_secret", "password" };

    @Inject private Profile profile;
    @Inject private LocationManager locationManager;
    /**
     * Destination for non-streaming downloads in openFile; isInsideDirectory keeps every target
     * file under this directory.
     */
    @Inject @Named("tempDir") private File tempDir;

    public OnlineContentProvider() {
        super();
    }

    @Override
    public boolean onCreate() {
        boolean ret = super.onCreate();

        // The matcher and authority are set up only when the superclass reports success; otherwise
        // false is passed back unchanged.
        if (ret) {
            if (URI_MATCHER == null) {
                URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

                // The authority must be set before the addURI calls so that every pattern
                // registers under the profile's authority.
                OnlineContract.setAuthority(profile.getOnlineAuthority());

                // Each "*" matches exactly one path segment. For example,
                // location/work/files/42/data has the segments [location, work, files, 42, data]:
                // index 1 is the location tag and index 3 is the file id.
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "location", LOCATIONS);
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "location/*", LOCATION_TAG);
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "location/*/files",
                        LOCATION_FILES);
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "location/*/files/*",
                        LOCATION_FILE_ID);
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "location/*/files/*/data",
                        LOCATION_FILE_ID_DATA);
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "account", ACCOUNTS);
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "account/*", ACCOUNT_BY_LOCATION);
                URI_MATCHER.addURI(OnlineContract.getAuthority(), "account/*/refresh",
                        ACCOUNT_REFRESH);
            }

            logger.info("Initialised online provider with authority "
                    + OnlineContract.getAuthority());
        }

        return ret;
    }

    @Override
    public String getType(Uri uri) {
        checkPermission();

        // Only the seven codes below have a MIME type. ACCOUNT_REFRESH and NO_MATCH fall through
        // to the exception.
        int match = URI_MATCHER.match(uri);

        switch (match) {
        case LOCATION_TAG:
            return "vnd.android.cursor.item/vnd.belvirix.online.location";
        case LOCATIONS:
            return "vnd.android.cursor.dir/vnd.belvirix.online.location";
        case LOCATION_FILE_ID:
            return "vnd.android.cursor.item/vnd.belvirix.online.file";
        case LOCATION_FILES:
            return "vnd.android.cursor.dir/vnd.belvirix.online.file";
        case LOCATION_FILE_ID_DATA:
            return "application/octet-stream";
        case ACCOUNT_BY_LOCATION:
            return "vnd.android.cursor.item/vnd.belvirix.online.account";
        case ACCOUNTS:
            return "vnd.android.cursor.dir/vnd.belvirix.online.account";
        }

        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        checkPermission();

        // Any non-null projection, selection, selectionArgs or sortOrder is rejected, so each
        // cursor always holds every column in its fixed order.
        checkArgs(projection, selection, selectionArgs, sortOrder);

        Cursor c = null;
        int match = URI_MATCHER.match(uri);

        switch (match) {
        case LOCATIONS:
        case LOCATION_TAG: {
            c = locationQuery(match, uri);
            break;
        }
        case LOCATION_FILES:
        case LOCATION_FILE_ID: {
            // When the location cannot list or find files, the IOException is only logged. c stays
            // null, so the caller receives a null cursor instead of an exception.
            try {
                c = fileQuery(match, uri);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Failed to query files", e);
            }
            break;
        }
        case ACCOUNTS:
        case ACCOUNT_BY_LOCATION: {
            c = accountQuery(match, uri);
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri + " match(" + match + ")");
        }

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkPermission();

        // The permission check runs first, so a caller without the permission gets a
        // SecurityException, not this one.
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkPermission();

        checkArgs(null, selection, selectionArgs, null);

        int match = URI_MATCHER.match(uri);

        // Only a single-file URI can be deleted; location/work/files cannot, and falls to the
        // unsupported branch.
        if (match == LOCATION_FILE_ID) {
            // For location/work/files/42, segment 1 is the tag "work" and the last segment is the
            // file id "42".
            String tag = uri.getPathSegments().get(1);
            
            Location location = locationManager.getLocationsByTag(tag);
            
            if (location == null) {
                throw new IllegalArgumentException("No location: " + tag);
            }
            
            // Returns 1 when deleteFile completes and 0 when it throws an IOException, so the
            // count is never above 1.
            int result = 0;
            try {
                location.deleteFile(uri.getLastPathSegment());
                result=1;
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Failed to delete file id " + uri.getLastPathSegment(), e);
            }

            return result;
        } else if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        } else {
            throw new UnsupportedOperationException("Delete not supported on URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays 0 when the tagged location does not exist, so that case returns 0 instead of
        // throwing.
        int result = 0;

        checkPermission();

        checkArgs(null, selection, selectionArgs, null);

        int match = URI_MATCHER.match(uri);

        if (match == ACCOUNT_BY_LOCATION) {
            Location location = locationManager.getLocationsByTag(uri.getLastPathSegment());

            if (location == null) {
                logger.info("Location " + uri.getLastPathSegment() + " does not exist");
            } else {
                // account_name is required. The other four columns are optional, and only the keys
                // present overwrite the config, so an absent key leaves its old value in place.
                if (values.containsKey("account_name")) {
                    logger.info("Updating account name to " + values.getAsString("account_name"));
                    logger.finest("Using config " + location.getConfig());
                    
                    location.getConfig().setAccountName(values.getAsString("account_name"));
                    
                    if (values.containsKey("account_type")) {
                        location.getConfig().setAccountType(values.getAsString("account_type"));
                    }

                    if (values.containsKey("auth_token")) {
                        location.getConfig().setAuthToken(values.getAsString("auth_token"));
                    }

                    if (values.containsKey("auth_secret")) {
                        location.getConfig().setAuthSecret(values.getAsString("auth_secret"));
                    }

                    if (values.containsKey("password")) {
                        location.getConfig().setPassword(values.getAsString("password"));
                    }

                    // Observers registered on this account URI are told to requery it.
                    getContext().getContentResolver().notifyChange(uri, null);

                    result = 1;
                } else {
                    throw new IllegalArgumentException("Must provide column account_name");
                }
            }
        } else if (match == ACCOUNT_REFRESH) {
            // The path is account/<tag>/refresh, so the tag is segment 1; the last segment would
            // be "refresh".
            String tag = uri.getPathSegments().get(1);

            Location location = locationManager.getLocationsByTag(tag);

            if (location == null) {
                logger.info("Location " + tag + " does not exist");
            } else {
                location.refresh();

                result = 1;
            }
        } else if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        } else {
            throw new UnsupportedOperationException("Update not supported on URI: " + uri);
        }

        return result;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        checkPermission();

        logger.info("getStreamTypes(" + uri + ", " + mimeTypeFilter + "):");
        // Delegates to the framework, which matches mimeTypeFilter against the provider's stream
        // types; this override only adds logging.
        String[] res = super.getStreamTypes(uri, mimeTypeFilter);
        if (res != null) {
            for (String r : res) {
                logger.info("    r=" + r);
            }
        }
        return res;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        checkPermission();

        logger.info("openTypedAssetFile(" + uri + ", " + mimeTypeFilter + ", " + opts + ")");
        // The framework default opens the URI with mode "r" through openFile when the filter
        // matches getType, so the same checks apply.
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        checkPermission();

        logger.info("openFile(" + uri + ", " + mode + ")");

        int match = URI_MATCHER.match(uri);

        // Only .../files/<id>/data URIs carry content; every other match, including NO_MATCH, is
        // refused.
        if (match != LOCATION_FILE_ID_DATA) {
            throw new IllegalArgumentException("Uri does not support openFile(): " + match);
        }

        // The mode must be exactly "r"; modes such as "rw" or "w" are rejected.
        if (!mode.equals("r")) {
            throw new IllegalArgumentException(uri + " is read only");
        }

        String tag = uri.getPathSegments().get(1);

        Location location = locationManager.getLocationsByTag(tag);

        if (location == null) {
            throw new IllegalArgumentException("No location: " + tag);
        }

        // In location/work/files/42/data, segment 3 is the file id "42".
        String fileId = uri.getPathSegments().get(3);
        ParcelFileDescriptor pfd = null;

        LocationFile file = null;
        try {
            file = location.getFileById(fileId);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to get file by id", e);
            // openFile may throw only FileNotFoundException as a checked exception, so the
            // IOException is wrapped and kept as the cause.
            FileNotFoundException fnfe = new FileNotFoundException("Failed to get file by id " + fileId);
            fnfe.initCause(e);
            throw fnfe;
        }

        if (file == null) {
            throw new FileNotFoundException("No file with id " + fileId + " in location " + tag);
        }

        if (mode.equals("r")) {
            // When the location supports streaming, the read end of a pipe is returned at once,
            // and writeDataToPipe fills it while the caller reads.
            if (location.isStreamingSupported()) {
                PipeArgs pipeArgs = new PipeArgs();
                pipeArgs.location = location;
                pipeArgs.locationFile = file;

                // The framework pipe helper exists from Honeycomb on; older releases use PipeHelper
                if (Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB)) {
                    // The framework writer interface differs from PipeHelper's, so this adapter
                    // forwards to the class's own writeDataToPipe.
                    pfd = openPipeHelper(uri, "application/octet-stream", null,
                        pipeArgs, new ContentProvider.PipeDataWriter<PipeArgs>() {

                            @Override
                            public void writeDataToPipe(ParcelFileDescriptor output, Uri uri,
                                    String mimeType, Bundle opts,
                                    PipeArgs args) {
                                OnlineContentProvider.this.writeDataToPipe(output, uri, mimeType,
                                        opts, args);
                            }
                        });
                } else {                
                    try {
                        pfd = PipeHelper.openPipeHelper(uri, "application/octet-stream", null,
                                pipeArgs, this);
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "Failed to get file by id", e);
                        // When the pipe cannot be opened, the method returns null instead of a
                        // descriptor.
                        return null;
                    }
                }
            } else {
                // The temp name is the location id, or the file name when the id contains a path
                // separator. For example, id "abc123" gives abc123.tmp, while id "docs/report.pdf"
                // with name "report.pdf" gives report.pdf.tmp.
                String tmp = file.getLocationId().contains(File.separator) ? file.getName() : file.getLocationId();
                
                File targetFile = new File(tempDir,
                        tmp + ".tmp");

                logger.info("{pipe} Downloaded " + targetFile.length() + " bytes to " + targetFile);

                // Set only after the containment check passes, so a failure never deletes a path
                // outside tempDir.
                boolean inTempDir = false;
                try {
                    // A name such as "../x" resolves outside tempDir. The resulting
                    // FileNotFoundException is caught below as an IOException, and the method
                    // returns null.
                    if (!isInsideDirectory(tempDir, targetFile)) {
                        throw new FileNotFoundException("Invalid file name: " + tmp);
                    }
                    inTempDir = true;
                    location.downloadFile(file.getLocationId(), file.getDownloadUrl(), targetFile);
                    logger.finest("{pipe} returning AutoDeleteParcelFileDescriptor()");
                    // The temp copy stays on disk until the caller closes this descriptor, which
                    // then deletes it.
                    return new AutoDeleteParcelFileDescriptor(
                            ParcelFileDescriptor.open(targetFile, ParcelFileDescriptor.MODE_READ_ONLY), targetFile);
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Failed to get file by id", e);
                    if (inTempDir) {
                        // A failed or partial download is removed, so it does not leave a stale
                        // .tmp file behind.
                        targetFile.delete();
                    }
                    return null;
                }
            }
        }

        return pfd;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling from passing: for dir /data/tmp, /data/tmp2/x is rejected, because
     * "/data/tmp2/x" does not start with "/data/tmp/".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Holds the location and file that openFile hands to whichever pipe helper runs
     * writeDataToPipe.
     */
    static class PipeArgs {
        public LocationFile locationFile;
        public Location location;
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, PipeArgs args) {
        // The descriptor is the write end of the pipe. Closing the stream in finally marks end of
        // data for the reader, even when streaming fails and the reader gets only part of the
        // file.
        FileOutputStream outputStream = new FileOutputStream(output.getFileDescriptor());
        logger.info("{pipe} writeDataToPipe(uri=" + uri + ", mimeType=" + mimeType + ")");
        try {
            args.location.streamFile(args.locationFile.getLocationId(), args.locationFile.getDownloadUrl(), outputStream);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to write to pipe", e);
        } finally {
            logger.info("{pipe} writeDataToPipe() closing output stream");
            try { outputStream.close(); } catch (IOException e) { /* quiet */ }
        }
    }

    /**
     * Wraps a read-only descriptor on a downloaded temp file and deletes that file once the
     * descriptor is closed.
     */
    static class AutoDeleteParcelFileDescriptor extends ParcelFileDescriptor {

        private File file;
        
        public AutoDeleteParcelFileDescriptor(ParcelFileDescriptor wrapped, File file) {
            super(wrapped);
            this.file = file;
            logger.info("{pipe} Saving auto delete on close of " + file);
        }
        
        @Override
        public void close() throws IOException {
            // The descriptor is closed first, then the file is deleted; if super.close throws, the
            // delete does not run.
            super.close();
            logger.info("{pipe} Performing auto delete on close of " + file);
            file.delete();
        }
        
    }

    private Cursor accountQuery(int match, Uri uri) {
        List<LocationConfig> accounts = null;

        switch (match) {
        case ACCOUNT_BY_LOCATION: {
            Location location = locationManager.getLocationsByTag(uri.getLastPathSegment());

            if (location == null) {
                throw new IllegalArgumentException("No location: " + uri.getLastPathSegment());
            }

            // A single location yields a one-row cursor.
            accounts = Collections.singletonList(location.getConfig());
            break;
        }
        case ACCOUNTS: {
            // Guava's Lists.transform returns a live view, so getConfig runs on each location as
            // the loop below reads it.
            accounts = Lists
                    .transform(locationManager.getLocations(),
                            new Function<Location, LocationConfig>() {
                                @Override
                                public LocationConfig apply(Location input) {
                                    return (input.getConfig());
                                }
                            });
        }
        }

        // The list size is passed only as the cursor's starting capacity.
        MatrixCursor c = new MatrixCursor(ACCOUNT_COLUMNS, accounts.size());

        for (LocationConfig config : accounts) {
            c.addRow(config.toArray());
        }

        return c;
    }

    private Cursor fileQuery(int match, Uri uri) throws IOException {
        List<LocationFile> files = null;

        // Both file patterns place the tag at segment 1, so it is read before the switch.
        String tag = uri.getPathSegments().get(1);
        Location location = locationManager.getLocationsByTag(tag);

        if (location == null) {
            throw new IllegalArgumentException("No location: " + tag);
        }

        switch (match) {
        case LOCATION_FILES: {
            files = location.getFiles();
            break;
        }
        case LOCATION_FILE_ID: {
            String fileId = uri.getLastPathSegment();
            // An IOException here propagates to query, which logs it and returns null. An unknown
            // id throws IllegalArgumentException instead.
            LocationFile locationFile = location.getFileById(fileId);

            if (locationFile == null) {
                throw new IllegalArgumentException("Unknown URI (fileId=" + fileId + " not found): " + uri);
            }
            
            files = Collections.singletonList(locationFile);
            break;
        }
        }

        MatrixCursor c = new MatrixCursor(FILE_COLUMNS, files.size());

        for (LocationFile file : files) {
            c.addRow(file.toArray());
        }

        return c;
    }

    private Cursor locationQuery(int match, Uri uri) {
        List<Location> locations = null;

        switch (match) {
        case LOCATION_TAG: {
            Location tagged = locationManager.getLocationsByTag(uri.getLastPathSegment());
            if (tagged == null) {
                throw new IllegalArgumentException("No location tag "
                        + uri.getLastPathSegment());
            }
            locations = Collections.singletonList(tagged);
            break;
        }
        case LOCATIONS: {
            locations = locationManager.getLocations();
            break;
        }
        }

        // Reached only if the match code is neither of the two cases above.
        if (locations == null) {
            throw new IllegalArgumentException("Cannot query locations from " + uri);
        }

        MatrixCursor c = new MatrixCursor(LOCATION_COLUMNS, locations.size());

        for (Location location : locations) {
            logger.fine("location: " + location);
            logger.fine("displayName: " + location.getDisplayName());
            logger.fine("tag: " + location.getTag());
            logger.fine("configured: " + location.isConfigured());
            logger.fine("enabled: " + location.isEnabled());
            logger.fine("available: " + location.isAvailable());
            // The name column holds the location tag, and each flag is stored as the integer 1 or
            // 0.
            c.addRow(new Object[] { location.getDisplayName(), location.getTag(),
                    location.isConfigured() ? 1 : 0, location.isEnabled() ? 1 : 0,
                    location.isAvailable() ? 1 : 0 });
        }

        return c;
    }

    /**
     * Rejects any non-null argument. An empty array is still non-null, so new String[0] as
     * projection also throws.
     */
    void checkArgs(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection != null) {
            throw new IllegalArgumentException("projection not supported");
        }

        if (selection != null) {
            throw new IllegalArgumentException("selection not supported");
        }

        if (selectionArgs != null) {
            throw new IllegalArgumentException("selectionArgs not supported");
        }

        if (sortOrder != null) {
            throw new IllegalArgumentException("sortOrder not supported");
        }
    }

    void checkPermission() {
        // The check applies only when the profile asks for it. enforceCallingOrSelfPermission
        // throws SecurityException unless the caller or this process holds the permission.
        if (profile.shouldEnforceOnlinePermission())
            getContext().enforceCallingOrSelfPermission("com.belvirix.backup.permission.ACCESS_ONLINE_SERVICE",
                "com.belvirix.backup.permission.ACCESS_ONLINE_SERVICE is required to use the online service");
    }
}
