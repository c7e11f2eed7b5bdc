/*
 * Uploads one part file to Google Drive inside the folder the drive service returns for the title
 * "Sprite Backup". The new file's title, description and MIME type come from the bundle, and the
 * content is sent by the insert request's media uploader in 1 MB chunks, with progress reported in
 * bytes. Errors from execute propagate as IOException.
 */
package com.belvirix.online.service.uploader;

import android.content.Context;
import android.os.Bundle;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;
import com.belvirix.android.uploadmanager.GoogleDriveDestinationData;
import com.belvirix.googledrive.DriveService;
import com.belvirix.online.service.UploaderException;
import com.belvirix.util.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

public class GoogleDriveUploader extends UploaderBase
{
    private static final Logger logger = Logger.getLogger(GoogleDriveUploader.class.getName());
    private final DriveService driveService;

    public GoogleDriveUploader(String name, int trafficStatsTag, DriveService driveService)
    {
        super(name, trafficStatsTag);
        this.driveService = driveService;
    }

    @Override
    public void upload(Context context, final File localFile, final Bundle destinationData, final ProgressListener progressListener) throws IOException, UploaderException
    {
        aborted = false;

        GoogleDriveDestinationData.validate(destinationData);

        String partFilename = destinationData.getBundle("part_bundle_data").getString("googledrive_part_file_name");
        String mimeType = destinationData.getString("googledrive_mimetype");

        // Requested on every upload; the folder returned here becomes the part's only parent.
        com.google.api.services.drive.model.File spriteBackupFolder = driveService.getOrCreateFolder("Sprite Backup", null);

        com.google.api.services.drive.model.File uploadFile = new com.google.api.services.drive.model.File();
        uploadFile.setTitle(partFilename);
        uploadFile.setDescription(partFilename);
        uploadFile.setMimeType(mimeType);
        uploadFile.setParents(Arrays.asList(new ParentReference().setId(spriteBackupFolder.getId())));

        FileContent mediaContent = new FileContent(mimeType, localFile);

        Drive.Files.Insert insert = driveService.getDrive().files().insert(uploadFile, mediaContent);

        MediaHttpUploader uploader = insert.getMediaHttpUploader();
        // The media uploader requires a chunk size that is a multiple of 256 KB, and 1 MB is four
        // such units.
        uploader.setChunkSize(MAX_CHUNK_SIZE);

        uploader.setProgressListener(new MediaHttpUploaderProgressListener()
        {
            @Override
            public void progressChanged(MediaHttpUploader uploader) throws IOException
            {
                // Progress is the bytes uploaded so far against the local file length, e.g.
                // 3,145,728 after three full chunks.
                progressListener.onProgress(uploader.getNumBytesUploaded(), localFile.length());
            }
        });

        // The part is stored as sent: no conversion to a Google Docs format and no text
        // recognition.
        insert.setConvert(false);
        insert.setOcr(false);
        insert.execute();

        logger.fine("Google Drive upload of " + partFilename + " complete");
    }

    /**
     * One mebibyte in bytes, used to express the chunk size.
     */
    static final int MB = 1024 * 1024;
    static final int MAX_CHUNK_SIZE = 1 * MB;
}
