/*
 * Wraps a whole or byte-ranged Dropbox download stream and counts the bytes consumed, so
 * position() can report how far reading has gone.
 */
package com.belvirix.backup.location.dropbox;

import com.dropbox.client2.exception.DropboxException;
import com.belvirix.android.dropbox.DropboxClient;
import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public class DropboxDownloadInputStream extends InputStreamWithPosition {
	private static final Logger logger = Logger.getLogger(DropboxDownloadInputStream.class.getName());
	
	/**
	 * Starts at zero when the stream opens, so for a ranged stream position 0 is the range start,
	 * not offset 0 of the remote file. Both read and skip add to it.
	 */
	private long bytesRead = 0;
	InputStream dropboxStream;
	
	public DropboxDownloadInputStream(DropboxClient client, String spanName) throws IOException, DropboxException {
		dropboxStream = client.getFileStream(spanName, null);
	}
	
	public DropboxDownloadInputStream(DropboxClient client, String spanName,
			long from, Long to) throws IOException, DropboxException {
		dropboxStream = client.getFileStreamRanged(spanName, null, from, to);
	}

	public int available() throws IOException {
		return dropboxStream.available();
	}
	
	public void close() throws IOException {
		dropboxStream.close();
	}
	
	public void mark(int readlimit) {
		dropboxStream.mark(readlimit);
	}
	
	public boolean markSupported() {
		return false;
	}
	
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int read = dropboxStream.read(buffer, offset, length);
		// Only positive counts are added, so a return of -1 at end of stream, or 0, leaves the
		// position unchanged.
		if (read>0)
			bytesRead += read;
		return read;
	}
	
	public int read(byte[] buffer) throws IOException {
		int read = dropboxStream.read(buffer);
		if (read>0) 
			bytesRead += read;
		
		return read;
	}
	
	public int read() throws IOException {
		int read = dropboxStream.read();
		// The single-byte read returns 0 to 255 for data, so only -1 means end of stream and every
		// other value counts one byte.
		if (read!=-1)
			bytesRead ++;
		return read;
	}
	
	public synchronized void reset() throws IOException {
		dropboxStream.reset();
	}
	
	public long skip(long byteCount) throws IOException {
		long skipped = dropboxStream.skip(byteCount);
		bytesRead += skipped;
		return skipped;
	}

	@Override
	public long position() throws IOException {
		return bytesRead;
	}
}
