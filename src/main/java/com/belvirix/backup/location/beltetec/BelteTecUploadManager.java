/*
 * Turns one backup image, which may be split across several local part files, into a single queued
 * UploadManager request for the "beltetec" destination. Destination-wide data (MIME type and
 * scheduled flag) goes in one Bundle. Each part file is added with its own Bundle that gives its
 * remote file name. The Uri returned by enqueue identifies the queued request and is the method's
 * result.
 */
package com.belvirix.backup.location.beltetec;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.belvirix.android.uploadmanager.UploadManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.MultiPartLocalSpannedFileImageFileStrategy;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class BelteTecUploadManager {
	private static final Logger logger = Logger.getLogger(BelteTecUploadManager.class.getName());
	
	private Context context;
	/**
	 * Used unchanged as the notification description of every request built here.
	 */
	private String notificationDescriptionFmt;
	
	public BelteTecUploadManager(Context context, String notificationDescriptionFmt) {
		this.context = context;
		this.notificationDescriptionFmt = notificationDescriptionFmt;
	}

	public Uri uploadFile(ImageFileInfo imageFileInfo, String mimeType) throws IOException {
				
		// Build the destination data
		Bundle destinationData = new Bundle();
		destinationData.putString("beltetec_mimetype", mimeType);
		destinationData.putBoolean("beltetec_is_scheduled", imageFileInfo.isScheduled());
		
		// Build the upload manager request
		UploadManager.Request request = new UploadManager.Request("beltetec");
		request.setDestinationData(destinationData);
		request.setNotificationPackage(context.getPackageName());
		request.setTitle(imageFileInfo.getDisplayName());
		request.setDescription(notificationDescriptionFmt);
		
		// Parts are added in the order getLocalFileParts returns them. All parts share the display
		// name and differ only in the extension that classifyFile takes from the local file name.
		for (File file : imageFileInfo.getLocalFileParts()) {
			logger.finest("Adding " + file + " to Ideas Sync upload manager request");
			
			logger.finest("Classifying " + file.getName());
			MultiPartLocalSpannedFileImageFileStrategy.FileClassificationResult info = MultiPartLocalSpannedFileImageFileStrategy.classifyFile(file.getName());
			
			// Plain concatenation with no separator. A display name "Backup" and an ext of ".p1"
			// give "Backup.p1".
			String fileName = imageFileInfo.getDisplayName() + info.ext; 
			
			Bundle partData = new Bundle();
			partData.putString("beltetec_part_file_name", fileName);
			
			request.addPart(file, partData);
		}
			
		// A new UploadManager is built from the stored context on each call. enqueue hands over
		// the finished request and returns its Uri.
		UploadManager uploadManager = new UploadManager(context);
		return uploadManager.enqueue(request);
	}
	
}
