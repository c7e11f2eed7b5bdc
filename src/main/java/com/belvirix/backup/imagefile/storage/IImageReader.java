/*
 * Read side of the image format: typed primitive, UTF-8 string and byte-block reads over an
 * InputStream, plus skip, close and optional position reporting.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.backup.imagefile.ImageFileFormatException;

import java.io.IOException;
import java.io.InputStream;

public interface IImageReader {
	InputStream getUnderlyingStream();

	byte readByte() throws IOException;

	short readInt16() throws IOException;

	int readInt32() throws IOException;

	long readInt64() throws IOException;

	boolean readBoolean() throws IOException;

	String readUTF8String() throws IOException, ImageFileFormatException;

	byte[] readBytes(int byteCount) throws IOException;

	int read(byte[] dest, int offset, int count) throws IOException;

	void close() throws IOException;

    long skip(long count) throws IOException;

    /**
     * Meaningful only when supportsPosition returns true. The file-stream reader answers true
     * because it is built on a position-tracking stream.
     */
    long position() throws IOException;

    boolean supportsPosition();
}
