/*
 * Writes primitives, byte arrays and UTF-8 strings to an image, and offers flush, close, the
 * underlying stream and position() alongside supportsPosition.
 */
package com.belvirix.imagefile.storage;

import java.io.IOException;
import java.io.OutputStream;

public interface IImageWriter {
	/**
	 * Each write returns the writer, so calls chain, as in
	 * writer.writeInt32(1).writeUTF8String(name).
	 */
	IImageWriter writeByte(byte b) throws IOException;

	IImageWriter writeInt16(short i16) throws IOException;

	IImageWriter writeBoolean(boolean b) throws IOException;

	IImageWriter writeInt32(int i32) throws IOException;

	IImageWriter writeInt64(long i64) throws IOException;

	IImageWriter writeBytes(byte[] b) throws IOException;
	
	IImageWriter write(byte[] b, int offset, int length) throws IOException;

	IImageWriter writeUTF8String(String str) throws IOException;

	void flush() throws IOException;
	
	OutputStream getStream();

	long position() throws IOException;

	void close() throws IOException;

	boolean supportsPosition();
}
