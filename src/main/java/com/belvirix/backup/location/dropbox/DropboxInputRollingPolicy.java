/*
 * Opens each span of a stored image as a Dropbox download by the span's name, with the range
 * handling inherited from the ranged rolling-input base.
 */
package com.belvirix.backup.location.dropbox;

import com.dropbox.client2.exception.DropboxException;
import com.belvirix.android.dropbox.DropboxClient;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.RangedGetInputRollingPolicy;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.SpanMap;

import java.io.IOException;
import java.util.logging.Logger;

public class DropboxInputRollingPolicy extends RangedGetInputRollingPolicy {
	private static final Logger logger = Logger.getLogger(DropboxInputRollingPolicy.class.getName());
	private final DropboxClient client;

	public DropboxInputRollingPolicy(DropboxClient client,
			ImageFileInfo imageFileInfo) {
		super(imageFileInfo);
		this.client = client;
	}

	@Override
	public InputStreamWithPosition createDownloadInputStream(SpanMap.Span span,
			long rangeFrom, Long rangeTo) throws IOException {
		try {
			return new DropboxDownloadInputStream(this.client, span.name, rangeFrom, rangeTo);
		} catch (DropboxException e) {
			throw new IOException("Dropbox error", e);
		}
	}
		
}
