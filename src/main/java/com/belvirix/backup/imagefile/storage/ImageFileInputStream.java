package com.belvirix.backup.imagefile.storage;

import com.belvirix.io.InputStreamWithPosition;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.CipherInputStream;

/**
 * Reads go to the outermost stream of the decoding chain. Position comes from the raw file. The
 * buffer, cipher and inflater references are only stored.
 */
public class ImageFileInputStream extends InputStreamWithPosition {
	
	InputStreamWithPosition storageStream = null;
	BufferedInputStream bufferStream = null;

	InputStream baseStream = null;
	CipherInputStream encryptedStream = null;
	InflaterInputStream compressionStream = null;
	
	public ImageFileInputStream(InputStream baseStream) {
		this.baseStream = baseStream;
	}
	
	public void setCipherInputStream(CipherInputStream encryptedStream) {
		this.encryptedStream = encryptedStream;
	}

	public void setInflaterInputStream(InflaterInputStream compressionStream) {
		this.compressionStream = compressionStream;
	}
	
	public void setStorageStream(InputStreamWithPosition storageStream) {
		this.storageStream = storageStream;
	}
	
	public void setBufferStream(BufferedInputStream bufferStream) {
		this.bufferStream = bufferStream;
	}
	
	@Override
	public void close() throws IOException {
		// Filter streams close what they wrap, so this closes the whole chain down to the file.
		baseStream.close();
	}
	
	@Override
	public int read() throws IOException {
		return baseStream.read();
	}
	
	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		return baseStream.read(b, offset, length);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return baseStream.read(b);
	}
	
	// Position in the underlying file, not in the decoded stream
	@Override
	public long position() throws IOException {
		return storageStream.position();
	}
}
