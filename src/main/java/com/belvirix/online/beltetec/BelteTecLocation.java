/*
 * Exposes a remote backup location backed by a cloud-files SDK, keeping backups in a root folder
 * and a nested scheduled folder. The cache-miss listing hook logs in with the stored credentials,
 * makes sure both folders exist (creating them when lookup fails) and turns each direct file into
 * a LocationFile flagged as scheduled by its folder. Download, delete and lookup by id each log in
 * first, fetch the object's metadata by id and act only when it is a file. SDK exceptions become
 * IOException everywhere except in login, which reports failure as false.
 */
package com.belvirix.online.beltetec;

import android.content.Context;

import com.beltetec.sdk.android.TitansCloudFilesAPI;
import com.beltetec.sdk.android.exceptions.TCFFolderNotFoundException;
import com.beltetec.sdk.android.exceptions.TitansCloudFilesException;
import com.beltetec.sdk.android.vo.FSObject;
import com.belvirix.collections.Lists;
import com.belvirix.online.config.LocationConfig;
import com.belvirix.online.location.CachedLocation;
import com.belvirix.online.location.LocationFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Logger;

import javax.inject.Inject;

public class BelteTecLocation extends CachedLocation {
    public static final String LOCATION_TAG = "beltetec";
    public static final String ROOT_FOLDER_NAME = "Backup";
    public static final String SCHEDULE_FOLDER_NAME = "Scheduled";

    /**
     * Absolute paths built with the platform separator; on Android, where it is "/", these are
     * "/Backup" and "/Backup/Scheduled".
     */
    public static final String ROOT_FOLDER_PATH = File.separator + ROOT_FOLDER_NAME;
    public static final String SCHEDULE_FOLDER_PATH = File.separator + ROOT_FOLDER_NAME + File.separator + SCHEDULE_FOLDER_NAME;

    private Context context;
    LocationConfig config;
    TitansCloudFilesAPI api;

    private static final Logger logger = Logger.getLogger(BelteTecLocation.class.getName());

    @Inject
    public BelteTecLocation(Context context, BelteTecConfig config) {
        super("Ideas Sync", LOCATION_TAG);
        this.context = context;
        this.config = config;

        api = new TitansCloudFilesAPI("androidId");
    }

    /**
     * Configured means both stored credentials are non-null; empty strings still count as
     * configured.
     */
    @Override
    public boolean isConfigured() {
        return this.config.getAccountName() != null && this.config.getPassword() != null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isStreamingSupported() {
        return false;
    }

    @Override
    public void refresh() {

    }

    /**
     * Reads the credentials from the config on every call, so changes to the config apply on the
     * next login.
     */
    public boolean login() {
        return this.login(this.config.getAccountName(), this.config.getPassword());
    }

    /**
     * Returns true only when the SDK reports a successful login; an SDK exception is logged at
     * FINEST and also yields false, so callers cannot tell a rejected login from a failed call.
     */
    public boolean login(String userName, String password) {
        boolean result = false;

        try {
            boolean loggedIn = this.api.login(userName, password);

            if (loggedIn)
                result = true;
        } catch (TitansCloudFilesException e) {
            logger.finest("BelteTec Login failed:" + e.getMessage());
        }

        return result;
    }

    @Override
    public void streamFile(String id, String downloadUrl, OutputStream resultStream) throws IOException {

    }

    @Override
    public void downloadFile(String id, String downloadUrl, File saveTo) throws IOException {
        FSObject fso;
        FileOutputStream fos;
        InputStream is;
        byte[] buf;
        int bytesRead;

        try {
            // The result of login is not checked here; if it failed, the following SDK call is
            // what raises the error.
            this.login(this.config.getAccountName(), this.config.getPassword());

            fso = this.api.getFile(id);

            // When the id names a folder nothing is written and saveTo is not created; the method
            // returns normally.
            if (fso.isFile()) {
                fos = new FileOutputStream(saveTo);
                try {
                    is = this.api.downloadFile(fso.getCompletePath());
                    // The nested finally blocks close the SDK stream before the file stream is
                    // flushed and closed, and the file stream is closed even when reading fails.
                    try {
                        buf = new byte[1024];

                        while ((bytesRead = is.read(buf)) != -1)
                            fos.write(buf, 0, bytesRead);
                    } finally {
                        is.close();
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (TitansCloudFilesException e) {
            throw new IOException(e);
        }
    }

    @Override
    public LocationConfig getConfig() {
        return this.config;
    }

    @Override
    protected void deleteFromLocation(String id) throws IOException {
        FSObject obj;

        try {
            this.login(this.config.getAccountName(), this.config.getPassword());
            obj = this.api.getFile(id);

            // Only file objects are deleted; an id naming a folder is ignored without error.
            if (obj.isFile())
                this.api.deleteFile(obj.getCompletePath());
        } catch (TitansCloudFilesException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected List<LocationFile> cacheMissGetFiles() throws IOException {
        List<LocationFile> locationFiles = Lists.newArrayList();

        // LocationFile.resetId() runs before any LocationFile is built for this listing.
        LocationFile.resetId();

        try {
            this.login(this.config.getAccountName(), this.config.getPassword());
            // Root files are added first with scheduled=false, then the schedule folder's files
            // with scheduled=true, so the list keeps that order.
            FSObject rootFolder = this.getRootFolder();
            this.addFilesForFolder(rootFolder, locationFiles, false);

            FSObject scheduledFolder = this.getScheduleFolder();
            this.addFilesForFolder(scheduledFolder, locationFiles, true);
        } catch (TitansCloudFilesException e) {
            throw new IOException(e);
        }

        return locationFiles;
    }

    @Override
    protected LocationFile cacheMissGetFileById(String fileId) throws IOException {
        LocationFile locationFile = null;
        FSObject fso;

        try {
            this.login(this.config.getAccountName(), this.config.getPassword());
            fso = this.api.getFile(fileId);

            // Returns null when the id names a folder rather than a file.
            if (fso.isFile())
                locationFile = locationFileFromFSObjectFile(fso, isInScheduleFolder(fso));
        } catch (TitansCloudFilesException e) {
            throw new IOException(e);
        }

        return locationFile;
    }

    /**
     * Compares the parent path without regard to case, so "/backup/scheduled" also matches; files
     * in deeper subfolders do not.
     */
    private boolean isInScheduleFolder(FSObject fso) {
        boolean result = false;

        if (fso.getParent().equalsIgnoreCase(SCHEDULE_FOLDER_PATH))
            result = true;

        return result;
    }

    /**
     * Three outcomes lead here: an existing folder is returned, a null or non-folder result
     * triggers creation, and a folder-not-found exception also triggers creation. Lookup uses the
     * path but creation uses the bare folder name.
     */
    public FSObject getRootFolder() throws TitansCloudFilesException {
        FSObject result;

        try {
            result = this.api.getFolder(ROOT_FOLDER_PATH);

            if (result == null || !(result.isFolder()))
                result = this.api.createFolder(ROOT_FOLDER_NAME);
        } catch (TCFFolderNotFoundException e) {
            logger.finest("Root folder doesn't exist");
            result = this.api.createFolder(ROOT_FOLDER_NAME);
        }

        return result;
    }

    /**
     * Same lookup-or-create pattern as the root folder, but both lookup and creation use the full
     * "/Backup/Scheduled" path.
     */
    public FSObject getScheduleFolder() throws TitansCloudFilesException {
        FSObject result;

        try {
            result = this.api.getFolder(SCHEDULE_FOLDER_PATH);

            if (result == null || !(result.isFolder()))
                result = this.api.createFolder(SCHEDULE_FOLDER_PATH);
        } catch (TCFFolderNotFoundException e) {
            logger.finest("Schedule folder doesn't exist");
            result = this.api.createFolder(SCHEDULE_FOLDER_PATH);
        }

        return result;
    }

    /**
     * Only the folder's direct contents are scanned; subfolders are skipped, not descended into.
     */
    private void addFilesForFolder(FSObject folder, List<LocationFile> locationFiles, boolean scheduled) throws IOException {
        FSObject object;
        LocationFile locationFile;
        List<FSObject> objects;

        objects = folder.getContents();

        for (int i = 0; i < objects.size(); i++) {
            object = objects.get(i);

            if (object.isFile()) {
                locationFile = locationFileFromFSObjectFile(object, scheduled);
                locationFiles.add(locationFile);
            }
        }
    }

    /**
     * Both the location id and the download URL are the object's complete path, which is what
     * getFile and downloadFile later receive back as the id.
     */
    private LocationFile locationFileFromFSObjectFile(FSObject file, boolean scheduled) {
        logger.finest("Converting FSObject file" + file);

        LocationFile locationFile = new LocationFile();
        locationFile.setLocationId(file.getCompletePath());
        locationFile.setName(file.getName());
        locationFile.setScheduled(scheduled);

        // These flags are fixed for every file from this location: remote, compressed and
        // key-encrypted, not password-encrypted.
        locationFile.setRemote(true);
        locationFile.setCompressed(true);
        locationFile.setEncryptedWithPassword(false);
        locationFile.setEncryptedWithKey(true);

        locationFile.setModifiedDate(file.getDateUpdated().getTime());
        locationFile.setSize(file.getSize());
        locationFile.setDownloadUrl(file.getCompletePath());

        return locationFile;
    }

    /**
     * Returns the same API instance this location uses, so work done through it shares that
     * instance.
     */
    public TitansCloudFilesAPI getAPI() {
        return this.api;
    }
}
