/*
 * Builds one upload request for a finished backup and queues it with the upload manager. The
 * Dropbox tokens and target folder travel as destination data, and the method returns the URI that
 * identifies the queued request.
 */
package com.belvirix.backup.location.dropbox;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.belvirix.android.uploadmanager.UploadManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.cachemanager.CacheEntry;
import com.belvirix.io.rollingfile.RollingFileUtils;

import java.io.File;
import java.io.IOException;

public class DropboxUploadManager {

	private Context context;
	private String notificationDescriptionFmt;

	public DropboxUploadManager(Context context, String notificationDescriptionFmt) {
		this.context = context;
		this.notificationDescriptionFmt = notificationDescriptionFmt;
	}
	
	public Uri uploadFile(ImageFileInfo imageFileInfo, CacheEntry cacheEntry, String dropboxBasePath, String authTokenKey, String authTokenSecret) throws IOException {
        Bundle destinationData = new Bundle();
        destinationData.putString("dropbox_access_token_key", authTokenKey);
        destinationData.putString("dropbox_access_token_secret", authTokenSecret);
        destinationData.putString("dropbox_path", dropboxBasePath);
        
		UploadManager.Request request = new UploadManager.Request("dropbox");
        request.setDestinationData(destinationData);
        request.setNotificationPackage(context.getPackageName());
        request.setTitle(imageFileInfo.getDisplayName());
        request.setDescription(notificationDescriptionFmt);
        
        // The display name becomes the remote base name of every part, whatever the local file
        // names are.
        String baseName = imageFileInfo.getDisplayName();

        int i=0;
        
        // Parts are found from the first recorded local part path, and the order they come back in
        // decides each part's suffix.
        for(File f : RollingFileUtils.getFilesFromFullPath(imageFileInfo.getLocalFileParts().get(0))) {
        	String fileName;
        	// The first part gets .sbf and later parts get .sNN from their index. Three parts for
        	// base x become x.sbf, x.s01 and x.s02. Index 100 would give x.s100, since %02d only
        	// pads and never truncates.
        	if (i==0) {
		        fileName = baseName + ".sbf";
        	} else {
        		fileName = baseName + "." + String.format("s%02d", i);
        	}
        	
        	i++;
        	
        	Bundle partBundle = new Bundle();
        	partBundle.putString("dropbox_part_file_name", fileName);
	        request.addPart(f, partBundle);
        }
        
		UploadManager mgr = new UploadManager(context);
        return mgr.enqueue(request);
	}
}
