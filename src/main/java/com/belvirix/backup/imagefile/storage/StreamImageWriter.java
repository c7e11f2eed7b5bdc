/*
 * Writes big-endian primitives, byte ranges and length-prefixed UTF-8 strings through a
 * DataOutputStream, in the layout StreamImageReader reads back. Each write method returns this so
 * calls can be chained, and position is unsupported.
 */
package com.belvirix.backup.imagefile.storage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StreamImageWriter implements IImageWriter {

	private DataOutputStream dataImageStream;

	public StreamImageWriter(OutputStream imageStream){
		dataImageStream = new DataOutputStream(imageStream);
	}

	@Override
	public void flush() throws IOException {
		dataImageStream.flush();
	}

	@Override
	public void close() throws IOException {
		// Closing the DataOutputStream also closes the stream passed to the constructor.
		dataImageStream.close();
	}

	@Override
	public IImageWriter writeBoolean(boolean value) throws IOException {
		dataImageStream.writeBoolean(value);

		return this;
	}

	@Override
	public IImageWriter writeByte(byte value) throws IOException {
		dataImageStream.writeByte(value);

		return this;
	}

	@Override
	public IImageWriter writeBytes(byte[] buffer) throws IOException {
		dataImageStream.write(buffer, 0, buffer.length);

		return this;
	}
	
	@Override
	public IImageWriter write(byte[] buffer, int index, int count) throws IOException{
		dataImageStream.write(buffer, index, count);
		
		return this;
	}

	@Override
	public IImageWriter writeInt16(short value) throws IOException {
		dataImageStream.writeShort(value);

		return this;
	}

	@Override
	public IImageWriter writeInt32(int value) throws IOException {
		dataImageStream.writeInt(value);

		return this;
	}

	@Override
	public IImageWriter writeInt64(long value) throws IOException {
		dataImageStream.writeLong(value);

		return this;
	}

	@Override
	public IImageWriter writeUTF8String(String value) throws IOException {
		// Null is encoded as length -1 with no bytes after it, which the reader turns back into
		// null.
		if(value == null){
			dataImageStream.writeShort(-1);
		}else{
			byte[] utf8Bytes = value.getBytes("UTF-8");

			// The limit counts encoded bytes, not chars, so a 20000-char string of 2-byte
			// characters (40000 bytes) is rejected before anything is written.
			if(utf8Bytes.length > Short.MAX_VALUE)
				throw new IllegalArgumentException("String value is to long");

			short len = (short)utf8Bytes.length;
			dataImageStream.writeShort(len);

			// An empty string writes only the zero length prefix.
			if(len > 0) dataImageStream.write(utf8Bytes, 0, utf8Bytes.length);
		}

		return this;
	}

	@Override
	public OutputStream getStream() {
		// Returns the DataOutputStream itself, so bytes written through it interleave in order
		// with the typed writes above.
		return dataImageStream;
	}

	@Override
	public long position() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsPosition() {
		return false;
	}

}
