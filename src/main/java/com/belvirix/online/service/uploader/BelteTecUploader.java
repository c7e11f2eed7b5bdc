/*
 * Uploads one part file to a BelteTec account through the location's API object, choosing the
 * schedule or root folder from the destination bundle. The bundle is validated first, then the
 * location logs in, the target path is built, and the file is sent with the SDK's percent progress
 * turned into byte counts. SDK failures, and a reply without a complete path, surface as
 * UploaderException.
 */
package com.belvirix.online.service.uploader;

import android.content.Context;
import android.os.Bundle;

import com.beltetec.sdk.android.TitansCloudFilesAPI;
import com.beltetec.sdk.android.exceptions.TitansCloudFilesException;
import com.beltetec.sdk.android.http.utils.ProgressCommand;
import com.beltetec.sdk.android.vo.FSObject;
import com.belvirix.android.uploadmanager.BelteTecDestinationData;
import com.belvirix.online.beltetec.BelteTecLocation;
import com.belvirix.online.service.UploaderException;
import com.belvirix.util.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Uploads one part file to the BelteTec schedule folder or root folder, after logging in through
 * the location.
 */
public class BelteTecUploader extends UploaderBase
{
    private static final Logger logger = Logger.getLogger(BelteTecUploader.class.getName());

    /**
     * Supplies the API client, the login and the two folder paths used to build the target path.
     */
    private BelteTecLocation location;


    protected BelteTecUploader(final String name, final int trafficStatsTag, final BelteTecLocation location)
    {
        super(name, trafficStatsTag);
        this.location = location;
    }

    @Override
    public void upload(final Context context,
                       final File localFile,
                       final Bundle destinationData,
                       final ProgressListener uploadProgressListener) throws IOException, UploaderException
    {
        aborted = false;

        BelteTecDestinationData.validate(destinationData);

        TitansCloudFilesAPI api = location.getAPI();
        try {
            // Login sits inside the try, so a TitansCloudFilesException it throws is wrapped as
            // UploaderException just like an upload failure.
            location.login();

            String partFilename = destinationData.getBundle("part_bundle_data")
                    .getString("beltetec_part_file_name");
            String mimeType = destinationData.getString("beltetec_mimetype");
            Boolean isScheduled = destinationData.getBoolean("beltetec_is_scheduled");

            String rootFolderPath;
            // Bundle.getBoolean yields false when the key is absent, so only an explicit true
            // selects the schedule folder.
            if(isScheduled)
            {
                rootFolderPath = BelteTecLocation.SCHEDULE_FOLDER_PATH;
            } else {
                rootFolderPath = BelteTecLocation.ROOT_FOLDER_PATH;
            }

            String completePath = rootFolderPath + File.separator + partFilename;

            // The SDK reports progress in percent; scale it back to bytes
            final long onePercentOfFileSize = localFile.length() / 100L;
            FSObject response = api.putFile(completePath, localFile, new ProgressCommand(){
                @Override
                public void execute(int current, int total){
                    // Example: a 250,000-byte file gives 2,500 bytes per percent, so a callback of
                    // 40 of 100 reports 100,000 of 250,000.
                    long progress = current * onePercentOfFileSize;
                    long max = total * onePercentOfFileSize;
                    uploadProgressListener.onProgress(progress, max);
                }
            } );

            // A null reply, or one whose complete path is empty, is treated as a failed upload
            // even though putFile returned normally.
            if(response == null || response.getCompletePath().isEmpty()) {
                throw new UploaderException("BelteTec upload Error");
            }

            logger.finest("File was successfully uploaded to" + response.getCompletePath());

        } catch ( TitansCloudFilesException tcfe ) {
           throw new UploaderException("BelteTec Error:", tcfe);
        }
    }
}
