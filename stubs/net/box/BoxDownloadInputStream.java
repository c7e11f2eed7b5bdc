// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box;

import com.belvirix.io.InputStreamWithPosition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.box.impl.simple.core.BoxHTTPManager;

/**
 * Stand-in for the Box.net download stream: reads the bytes start to end (both inclusive; a null
 * end reads to the end) of a file of the account BoxHTTPManager keeps. position() counts the bytes
 * read so far.
 */
public class BoxDownloadInputStream extends InputStreamWithPosition {
	private final InputStream in;
	private long remaining;
	private long position = 0;

	public BoxDownloadInputStream(BoxHTTPManager manager, String authToken, String fileId, long start, Long end) throws IOException {
		if (!manager.isSignedIn(authToken)) {
			throw new IOException("not_logged_in");
		}
		File file = manager.node(fileId);
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException("No Box file with id " + fileId);
		}
		this.in = new FileInputStream(file);
		long skipped = 0;
		while (skipped < start) {
			long n = in.skip(start - skipped);
			if (n <= 0) {
				break;
			}
			skipped += n;
		}
		this.remaining = end == null ? Long.MAX_VALUE : end - start + 1;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int b = in.read();
		if (b != -1) {
			remaining--;
			position++;
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int read = in.read(buffer, offset, (int) Math.min(length, remaining));
		if (read > 0) {
			remaining -= read;
			position += read;
		}
		return read;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	public long position() {
		return position;
	}
}
