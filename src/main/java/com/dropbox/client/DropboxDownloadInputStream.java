/*
 * Wraps the body of a Dropbox file download as a stream that reports how many bytes have been
 * consumed. Each constructor fetches either the whole file or a byte range through DropboxClient
 * and keeps the HTTP entity's content stream. Every read and skip delegates to that stream and
 * adds its count to bytesRead, which position() returns.
 */
package com.dropbox.client;

import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DropboxDownloadInputStream extends InputStreamWithPosition {
	/**
	 * Counts from the start of this stream, not the file. For a ranged download beginning at
	 * offset 1000, position() is 0 before any read.
	 */
	private long bytesRead = 0;
	
	InputStream dropboxStream;
	
	public DropboxDownloadInputStream(DropboxClient client, String root, String dropboxPath)
		throws IOException, DropboxException {
		
		dropboxStream = getStream(client.getFile(root, dropboxPath));
	}
	
	public DropboxDownloadInputStream(DropboxClient client, String root, String dropboxPath, long beginOffset, Long endOffset)
		throws IOException, DropboxException {
		
		dropboxStream = getStream(client.getFileRanged(root, dropboxPath, beginOffset, endOffset));
	}

	@Override
	public int available() throws IOException {
		return dropboxStream.available();
	}

	@Override
	public void close() throws IOException {
		dropboxStream.close();
	}

	@Override
	public void mark(int readlimit) {
		dropboxStream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		int read = dropboxStream.read(b, offset, length);
		
		// The end-of-stream result -1 and a zero-byte read both leave the count unchanged.
		if (read > 0) {
			bytesRead += read;
		}
		
		return read;
	}

	@Override
	public int read(byte[] b) throws IOException {
		int read = dropboxStream.read(b);
		
		if (read > 0) {
			bytesRead += read;
		}
		
		return read;
	}

	@Override
	public int read() throws IOException {
		int read = dropboxStream.read();
		
		if (read != -1 /* EOF */) {
			bytesRead++;
		}
		
		return read;
	}

	@Override
	public synchronized void reset() throws IOException {
		dropboxStream.reset();
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = dropboxStream.skip(n);
		bytesRead += skipped;
		return skipped;
	}

	@Override
	public long position() throws IOException {
		return bytesRead;
	}

	/**
	 * Only the entity's content stream is kept, and close() closes that stream.
	 */
	InputStream getStream(HttpResponse response)
		throws IllegalStateException, IOException {
		HttpEntity entity = response.getEntity();
		return entity.getContent();
	}
}
