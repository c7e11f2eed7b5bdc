/*
 * Builds one queued UploadManager request for the "ktcloud" destination from a backup image and
 * its local part files. The MIME type and scheduled flag go in a shared destination Bundle, and
 * each part gets a Bundle naming its remote file. The remote name is the display name plus the
 * extension that classifyFile reads from the local file name. The Uri returned by enqueue is the
 * result.
 */
package com.belvirix.backup.location.ktcloud;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.belvirix.android.uploadmanager.UploadManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.MultiPartLocalSpannedFileImageFileStrategy;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class KTCloudUploadManager {
	private static final Logger logger = Logger.getLogger(KTCloudUploadManager.class.getName());
	
	private Context context;
	/**
	 * Reused as the notification description of every request.
	 */
	private String notificationDescriptionFmt;
	
	public KTCloudUploadManager(Context context, String notificationDescriptionFmt) {
		this.context = context;
		this.notificationDescriptionFmt = notificationDescriptionFmt;
	}

	public Uri uploadFile(ImageFileInfo imageFileInfo, String mimeType)
			throws IOException {		
		// Build the destination data
		Bundle destinationData = new Bundle();
		destinationData.putString("ktcloud_mimetype", mimeType);
		destinationData.putBoolean("ktcloud_is_scheduled", imageFileInfo.isScheduled());
		
		// Build the upload manager request
		UploadManager.Request request = new UploadManager.Request("ktcloud");
		request.setDestinationData(destinationData);
		request.setNotificationPackage(context.getPackageName());
		request.setTitle(imageFileInfo.getDisplayName());
		request.setDescription(notificationDescriptionFmt);
		
		// Parts keep the order of getLocalFileParts, and one part is added per local file.
		for (File file : imageFileInfo.getLocalFileParts()) {
			logger.finest("Adding " + file + " to KTCloud upload manager request");
			
			logger.finest("Classifying " + file.getName());
			MultiPartLocalSpannedFileImageFileStrategy.FileClassificationResult info = MultiPartLocalSpannedFileImageFileStrategy.classifyFile(file.getName());
			
			// Concatenated with no separator. "Backup" plus an ext of ".p3" gives "Backup.p3".
			String fileName = imageFileInfo.getDisplayName() + info.ext; 
			
			Bundle partData = new Bundle();
			partData.putString("ktcloud_part_file_name", fileName);
			
			request.addPart(file, partData);
		}
			
		// A fresh UploadManager is made per call from the stored context.
		UploadManager uploadManager = new UploadManager(context);
		return uploadManager.enqueue(request);
	}
}
