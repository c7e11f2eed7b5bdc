/*
 * Wraps the outermost stream of an encoding chain: every write, flush and close goes to the stream
 * given to the constructor, while position() asks the separate storage stream. The cipher,
 * deflater and buffer references are only stored by their setters and are never used here.
 * position() needs setStorageStream to have been called first, because that field starts as null.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.io.OutputStreamWithPosition;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.CipherOutputStream;

public class ImageFileOutputStream extends OutputStreamWithPosition {

	/**
	 * Receives every write, flush and close; whatever sits below it is reached only through its
	 * own wrapping.
	 */
	OutputStream baseStream = null;
	OutputStreamWithPosition storageStream = null;
	
	CipherOutputStream encryptedStream = null;
	DeflaterOutputStream compressionStream = null;
	BufferedOutputStream bufferStream = null;
	
	public ImageFileOutputStream(OutputStream stream) {
		this.baseStream = stream;
	}
	
	public void setBufferStream(BufferedOutputStream bufferStream) {
		this.bufferStream = bufferStream;
	}
	
	public void setCipherOutputStream(CipherOutputStream encryptedStream) {
		this.encryptedStream = encryptedStream;
	}

	public void setDeflaterOutputStream(DeflaterOutputStream compressionStream) {
		this.compressionStream = compressionStream;
	}
	
	public void setStorageStream(OutputStreamWithPosition fileOutputStream) {
		this.storageStream = fileOutputStream;
	}
	
	@Override
	public void flush() throws IOException {
		baseStream.flush();
	}
	
	@Override
	public void close() throws IOException {
		baseStream.close();
	}
	
	@Override
	public void write(int b) throws IOException {
		baseStream.write(b);
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		baseStream.write(buffer, offset, count);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		baseStream.write(buffer);
	}
	
	// Position in the underlying file, not in the encoded stream
	@Override
	public long position() throws IOException {
		return storageStream.position();
	}
}
