/*
 * Presents a Google Drive account as a remote backup location: backups are files in a root folder
 * and a "Scheduled" subfolder, both found or created through DriveService. Listing goes through
 * the CachedLocation cache-miss hooks, which resolve the two folders (each memoised for 90
 * seconds), query each folder's children and map every non-folder item to a LocationFile. The
 * listing also records the schedule folder's id, which later single-file lookups need to mark
 * scheduled backups. Downloads use the Drive media downloader, either into a caller's stream or
 * into a local file.
 */
package com.belvirix.online.googledrive;

import android.content.Context;
import android.text.format.Formatter;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.belvirix.googledrive.DriveService;
import com.belvirix.googledrive.FieldBuilder;
import com.belvirix.googledrive.QueryBuilder;
import com.belvirix.online.config.LocationConfig;
import com.belvirix.online.location.CachedLocation;
import com.belvirix.online.location.LocationFile;
import com.belvirix.time.TimeSpan;
import com.belvirix.util.CachedValue;
import com.belvirix.util.Sizes;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

public class GoogleDriveLocation extends CachedLocation {
    public  static final String LOCATION_TAG      = "googledrive";
    public  static final String ROOT_FOLDER_NAME = "Sprite Backup";
    private static final String SCHEDULE_FOLDER_NAME = "Scheduled";
    private static final Logger logger = Logger.getLogger(GoogleDriveLocation.class.getName());

    /**
     * Kept as a builder because it is used two ways: build() for the children query and
     * buildItems() for a single-file get.
     */
    private static final FieldBuilder LIST_FILES_FIELDS_BUILDER =
            FieldBuilder.create().withItems("downloadUrl", "fileSize", "id", "mimeType", "modifiedDate", "parents", "title");

    /**
     * Folder lookups request only id and title, which is all the folder methods read.
     */
    private static final String LIST_FOLDER_FIELDS =
            FieldBuilder.create().withItems("id", "title").build();

    /**
     * Root and schedule folder lookups are reused for 90 seconds before DriveService is asked
     * again.
     */
    private static final TimeSpan FOLDER_CACHE_TIME = TimeSpan.fromSeconds(90);


    private Context context;
    private final DriveService driveService;
    private GoogleDriveConfig config;
    private CachedValue<File> cachedRootFolder;
    private CachedValue<File> cachedScheduleFolder;
    /**
     * Set only by cacheMissGetFiles; until a listing has run it is null and no file looked up by
     * id is marked as scheduled.
     */
    private String scheduleFolderId;

    @Inject
    public GoogleDriveLocation(Context context, DriveService driveService, GoogleDriveConfig config) {
        super("Google Drive", LOCATION_TAG);
        this.context = context;
        this.driveService = driveService;
        this.config = config;
    }

    @Override
    public boolean isConfigured() {
        // Requires both an account name and an auth token; neither is checked for validity here.
        return (this.config.getAccountName() != null && this.config.getAuthToken() != null);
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
        return true;
    }

    /**
     * Delegates token renewal to the config, which owns the stored auth token.
     */
    @Override
    public void refresh() {
        if (logger.isLoggable(Level.INFO)) logger.info("{token} Refreshing token");

        config.renewAuthToken();
    }

    @Override
    public void streamFile(String fileId, String downloadUrl, OutputStream outputStream) throws IOException {
        Drive.Files.Get get = driveService.getDrive().files().get(fileId);

        MediaHttpDownloader downloader = get.getMediaHttpDownloader();
        // Downloads in 1 MB chunks; the caller's stream is written to but not closed here.
        downloader.setChunkSize((int) Sizes.megabytesInBytes(1));
        downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpDownloader downloader) throws IOException {
                if (logger.isLoggable(Level.FINEST)) {
                    // getProgress() is a fraction, so 0.25 is logged as 25.0%.
                    logger.finest("{pipe} Downloaded " + Formatter.formatFileSize(context, downloader.getNumBytesDownloaded())
                            + " (" + downloader.getProgress() * 100 + "%)");
                }
            }
        });

        logger.info("{pipe} Executing download of " + fileId);

        try {
            downloader.download(new GenericUrl(downloadUrl), outputStream);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOException", e);
            throw e;
        }
    }


    @Override
    public void downloadFile(final String fileId, final String downloadUrl, final java.io.File outputFile) throws IOException {
        Drive.Files.Get get = driveService.getDrive().files().get(fileId);
        MediaHttpDownloader downloader = get.getMediaHttpDownloader();
        // Uses 5 MB chunks for downloads to a local file, versus 1 MB when streaming.
        downloader.setChunkSize((int) Sizes.megabytesInBytes(5));
        downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpDownloader downloader) throws IOException {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("Downloaded " + Formatter.formatFileSize(context, downloader.getNumBytesDownloaded())
                            + " (" + downloader.getProgress() * 100 + "%)");
                }
            }
        });

        logger.info("{pipe} Executing download of " + fileId);

        //download the file
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        try {
            downloader.download(new GenericUrl(downloadUrl), outputStream);
        } finally {
            // Errors on close are swallowed so that any exception from download() is the one that
            // propagates.
            try { outputStream.close(); } catch (IOException e) { /* quiet */ }
        }
    }

    @Override
    protected List<LocationFile> cacheMissGetFiles() throws IOException {
        List<LocationFile> locationFiles = Lists.newArrayList();

        LocationFile.resetId();

        // Root folder files
        File rootFolder     = getRootFolder();
        addFilesForFolder(rootFolder, locationFiles, false);

        // Scheduled folder files
        File scheduleFolder = getScheduleFolder(rootFolder);
        // Recording the id here is what lets isInScheduleFolder work for later lookups by id.
        this.scheduleFolderId = scheduleFolder.getId();
        addFilesForFolder(scheduleFolder, locationFiles, true);

        return locationFiles;
    }

    @Override
    protected LocationFile cacheMissGetFileById(String id) throws IOException {

        LocationFile.resetId();
        Drive.Files.Get get = driveService.getDrive().files().get(id);
        // Requests the same fields as a folder listing so the mapped LocationFile has the same
        // data either way.
        get.setFields(LIST_FILES_FIELDS_BUILDER.buildItems());
        logger.info("{pipe} Cache miss on id " + id);
        File file = get.execute();

        return locationFileFromDriveFile(file, isInScheduleFolder(file));
    }

    @Override
    public void deleteFromLocation(String id) throws IOException {
        // Deletes by id with no check that the id names a file rather than a folder.
        driveService.getDrive().files().delete(id).execute();
    }

    @Override
    public LocationConfig getConfig() {
        return config;
    }

    private void addFilesForFolder(File folder, List<LocationFile> locationFiles, boolean scheduled) throws IOException
    {
        List<File> driveFiles = driveService.findFiles(
                QueryBuilder.create().withParent(folder.getId()).build(),
                LIST_FILES_FIELDS_BUILDER.build());

        // A null or empty result adds nothing; items with the Drive folder MIME type are skipped,
        // so subfolders are not listed.
        if (driveFiles != null && driveFiles.size() > 0) {
            for (File file : driveFiles) {
                if(!"application/vnd.google-apps.folder".equals(file.getMimeType())) {
                    LocationFile locationFile = locationFileFromDriveFile(file, scheduled);
                    locationFiles.add(locationFile);
                }
            }
        }
    }

    /**
     * Only the first parent is compared; a file whose schedule-folder parent is not listed first
     * is treated as not scheduled.
     */
    private boolean isInScheduleFolder(File file) {
        return (scheduleFolderId != null
                && file.getParents() != null
                && file.getParents().size() > 0 && scheduleFolderId.equals(file.getParents().get(0).getId()));
    }

    /**
     * Queries Drive only when no cached value exists or the 90-second entry has expired; a null
     * parent id asks for a folder with no given parent.
     */
    private File getRootFolder() throws IOException {
        File rootFolder;
        if (cachedRootFolder == null || cachedRootFolder.isExpired()) {
            rootFolder = driveService.getOrCreateFolder(ROOT_FOLDER_NAME, null, LIST_FOLDER_FIELDS);
            cachedRootFolder = CachedValue.newValue(rootFolder, FOLDER_CACHE_TIME);
        } else {
            rootFolder = cachedRootFolder.get();
        }

        return rootFolder;
    }

    /**
     * While the cached value is fresh it is returned without regard to the rootFolder argument;
     * the argument matters only when a new lookup is made.
     */
    private File getScheduleFolder(File rootFolder) throws IOException {
        File scheduleFolder;
        if (cachedScheduleFolder == null || cachedScheduleFolder.isExpired()) {
            scheduleFolder = driveService.getOrCreateFolder(SCHEDULE_FOLDER_NAME, rootFolder.getId(), LIST_FOLDER_FIELDS);
            cachedScheduleFolder = CachedValue.newValue(scheduleFolder, FOLDER_CACHE_TIME);
        } else {
            scheduleFolder = cachedScheduleFolder.get();
        }

        return scheduleFolder;
    }

    private LocationFile locationFileFromDriveFile(File file, boolean scheduled) {
        if (logger.isLoggable(Level.FINEST)) logger.finest("Converting drive file " + file);

        LocationFile locationFile = new LocationFile();
        locationFile.setLocationId(file.getId());
        locationFile.setName(file.getTitle());
        locationFile.setScheduled(scheduled);

        locationFile.setRemote(true);
        locationFile.setCompressed(true);
        locationFile.setEncryptedWithPassword(false);
        locationFile.setEncryptedWithKey(true);

        // DateTime.getValue() gives milliseconds since the epoch.
        locationFile.setModifiedDate(file.getModifiedDate().getValue());
        // Size is set only when Drive reported one; otherwise the LocationFile keeps its default
        // size.
        if (file.getFileSize() != null) {
            locationFile.setSize(file.getFileSize());
        }
        locationFile.setDownloadUrl(file.getDownloadUrl());
        return locationFile;
    }
}
