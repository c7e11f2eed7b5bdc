package com.belvirix.backup.location.boxnet;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.belvirix.android.uploadmanager.UploadManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.cachemanager.CacheEntry;
import com.belvirix.io.rollingfile.RollingFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Queues box.net uploads through UploadManager as "boxnet" requests. Each request carries one part
 * per rolling file.
 */
public class BoxNetUploadManager {

    private static final Logger logger = Logger.getLogger(BoxNetUploadManager.class.getName());

    private static final String[] SCHEDULE_TAGS = {"scheduled"};
    
    private final String notificationDescriptionFmt;
    private Context context;
    
    public BoxNetUploadManager(Context context, final String notificationDescriptionFmt) {
        this.context = context;
        this.notificationDescriptionFmt = notificationDescriptionFmt;
    }
    
    /**
     * @param fileInfo the file to upload. This is a local file. If the file is a rolling file
     *   then this will base the name of the rollable files on the first rollable.
     *    
     * @param cacheEntry the cache entry for the same file described by fileInfo.
     * @param uploadDestinationId the 'destination id' to box.net, box.net opaque folder id that will
     *   hold the file.
     * @return the Uri of the enqueued upload request
     * @throws IOException
     */
    public Uri uploadFile(final ImageFileInfo fileInfo, final CacheEntry cacheEntry, 
            final String apiKey, final String authToken, final String uploadDestinationId) throws IOException {
        
        Bundle destinationData = new Bundle();
        destinationData.putString("box_net_api_key", apiKey);
        destinationData.putString("box_net_auth_token", authToken);
        destinationData.putString("box_net_folder_id", uploadDestinationId);

        // If the image is scheduled then stick a 'scheduled' tag on the file in box.net
        if (fileInfo.isScheduled()) {
            destinationData.putStringArray("box_net_tags", SCHEDULE_TAGS);
        }

        UploadManager.Request request = new UploadManager.Request("boxnet");
        request.setDestinationData(destinationData);
        request.setNotificationPackage(context.getPackageName());
        request.setTitle(fileInfo.getDisplayName());
        request.setDescription(notificationDescriptionFmt);
        
        String baseName = fileInfo.getDisplayName();
        int indexer = 0;
        // Only the first local part's path is passed in. RollingFileUtils supplies the rest, and
        // their order decides the suffixes.
        for (File rollingFile : RollingFileUtils.getFilesFromFullPath(fileInfo.getLocalFileParts().get(0))) {
            // The first part needs to have the .sbf extension, the rest get .sXX
            String fileName;
            if (indexer == 0) {
                fileName = baseName + ".sbf";
            } else {
                // Suffixes follow the iteration order. A display name "Backup" gives Backup.sbf,
                // Backup.s01, Backup.s02. %02d is a minimum width, so a hundredth extra part gives
                // s100.
                fileName = baseName + "." + String.format("s%02d", indexer);
            }
            indexer++;
            
            Bundle partDnD = new Bundle();
            partDnD.putString("box_net_part_file_name", fileName);
            request.addPart(rollingFile, partDnD);
        }
        
        UploadManager um = new UploadManager(context);
        // Returns once the request is queued. The upload itself happens later, so a returned Uri
        // does not mean the files have arrived.
        return um.enqueue(request);        
    }
}
