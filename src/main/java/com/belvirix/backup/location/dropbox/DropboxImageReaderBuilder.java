/*
 * Supplies rolling-file read policies for images stored in Dropbox. Each call builds a new
 * DropboxInputRollingPolicy that shares the one client, either for the whole image or for a byte
 * range.
 */
package com.belvirix.backup.location.dropbox;

import com.belvirix.android.dropbox.DropboxClient;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.RangedGetImageReaderBuilder;
import com.belvirix.io.rollingfile.InputRollingPolicy;

import java.util.logging.Logger;

public class DropboxImageReaderBuilder extends RangedGetImageReaderBuilder {
	private static final Logger logger = Logger.getLogger(DropboxImageReaderBuilder.class.getName());
	private final DropboxClient client;

	public DropboxImageReaderBuilder(DropboxClient client) {
		this.client = client;
	}

	@Override
	public InputRollingPolicy createRangedInputRollingPolicy(
			ImageFileInfo imageFileInfo, long startOffset, Long endOffset) {
		DropboxInputRollingPolicy policy = new DropboxInputRollingPolicy(client, imageFileInfo);
		logger.fine("Creating ranged input rolling policy for [" + startOffset + "-" + endOffset + "]");
		// The range is applied before the policy is returned, so callers never receive an unranged
		// policy from this method.
		policy.setRange(startOffset, endOffset);
		return policy;
	}

	@Override
	public InputRollingPolicy createInputRollingPolicy(
			ImageFileInfo imageFileInfo) {
		return new DropboxInputRollingPolicy(client, imageFileInfo);
	}
}
