/*
 * Rolling file output policy that records the files it writes into an ImageFileInfo's local parts.
 * The initial file is added only on a fresh start, and each rolled-over file is added once the
 * superclass opens the next stream. Unlike the multi-part policy, it accepts append.
 */
package com.belvirix.backup.location;

import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.rollingfile.FileOutputRollingPolicy;
import com.belvirix.io.rollingfile.OutputRollingPolicyInitialContext;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class ImageFileStrategyOutputRollingPolicy extends
		FileOutputRollingPolicy {
	private static final Logger logger = Logger
			.getLogger(ImageFileStrategyOutputRollingPolicy.class.getName());
	private final ImageFileInfo imageFileInfo;

	public ImageFileStrategyOutputRollingPolicy(File baseDir, String baseName,
			String extension, long fileLimit, ImageFileInfo imageFileInfo) {
		super(baseDir, baseName, extension, fileLimit);
		this.imageFileInfo = imageFileInfo;
	}
	
	public OutputRollingPolicyInitialContext getInitialContext(boolean append) throws IOException {
		OutputRollingPolicyInitialContext policyInitialContext = super.getInitialContext(append);
		
		// When appending, the initial file is not added, so the info gains only the files rolled
		// to afterwards.
		if(append == false)
			imageFileInfo.addLocalFilePart(getInitialFile());
		
		return policyInitialContext;
	}

	public OutputStreamWithPosition getNextStream() throws IOException {
		
		OutputStreamWithPosition outputStreamWithPosition = super.getNextStream();
		
		logger.finest("Added local part " + getCurrentFile() + " to imagefile");
		imageFileInfo.addLocalFilePart(getCurrentFile());
		
		return outputStreamWithPosition;
	}
}
