/*
 * Multi-part file output policy that records every part file it creates in an ImageFileInfo, so
 * the info lists all pieces of an image as they are written. The first part is added when the
 * initial context is built and each further part when the next stream is opened, after the
 * superclass has switched files.
 */
package com.belvirix.backup.location;

import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.multipart.FileOutputMultiPartPolicy;
import com.belvirix.io.rollingfile.OutputRollingPolicyInitialContext;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class ImageFileStrategyOutputMultiPartPolicy extends FileOutputMultiPartPolicy {
	private static final Logger logger = Logger
			.getLogger(ImageFileStrategyOutputMultiPartPolicy.class.getName());
	private final ImageFileInfo imageFileInfo;

	public ImageFileStrategyOutputMultiPartPolicy(File baseDir, String baseName,
			long fileSizeLimit, ImageFileInfo imageFileInfo) {
		super(baseDir, baseName, fileSizeLimit);
		this.imageFileInfo = imageFileInfo;
	}
	
	public OutputRollingPolicyInitialContext getInitialContext(boolean append) throws IOException {
		// Only fresh starts are accepted, and each start adds the current file as a new part.
		if(append == true)
			throw new IllegalArgumentException("ImageFileStrategyOutputMultiPartPolicy does not support append");
		
		OutputRollingPolicyInitialContext policyInitialContext = super.getInitialContext(append);
		imageFileInfo.addLocalFilePart(getCurrentFile());
		
		return policyInitialContext;
	}

	public OutputStreamWithPosition getNextStream() throws IOException {
		
		OutputStreamWithPosition outputStreamWithPosition = super.getNextStream();
		
		logger.finest("Added local part " + getCurrentFile() + " to imagefile");
		imageFileInfo.addLocalFilePart(getCurrentFile());
		
		return outputStreamWithPosition;
	}
}
