/*
 * Reads primitives, byte arrays and UTF-8 strings from an image, plus raw reads, skip and close.
 * position() is paired with supportsPosition, and readUTF8String alone may also throw
 * ImageFileFormatException.
 */
package com.belvirix.imagefile.storage;

import com.belvirix.imagefile.ImageFileFormatException;

import java.io.IOException;
import java.io.InputStream;

public interface IImageReader  {
	byte readByte() throws IOException;

	short readInt16() throws IOException;

	boolean readBoolean() throws IOException;

	int readInt32() throws IOException;

	long readInt64() throws IOException;

	byte[] readBytes(int length) throws IOException;

	String readUTF8String() throws IOException, ImageFileFormatException;

	long position() throws IOException;

	void close() throws IOException;
	
	/**
	 * Raw read into part of a buffer; ImageCopy relies on it returning -1 at the end of input.
	 */
	int read(byte[] buffer, int byteOffset, int byteCount) throws IOException;
	
	boolean supportsPosition();
	
	long skip(long amount) throws IOException;
	
	InputStream getUnderlyingStream();
}
