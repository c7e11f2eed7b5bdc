/*
 * Reads big-endian primitives, raw bytes and length-prefixed UTF-8 strings from a wrapped input
 * stream, mirroring the layout StreamImageWriter produces; position queries are unsupported.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.backup.imagefile.ImageFileFormatException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An implementation of IImageReader based upon a stream
 */
public class StreamImageReader implements IImageReader {
	
	private DataInputStream imageStream;

    public StreamImageReader(InputStream imageStream){

    	this.imageStream = new DataInputStream(imageStream);
    }

	@Override
	public boolean readBoolean() throws IOException {
		return imageStream.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return imageStream.readByte();
	}
	
	@Override
	public short readInt16() throws IOException {
		return imageStream.readShort();
	}

	@Override
	public int readInt32() throws IOException {
		return imageStream.readInt();
	}

	@Override
	public long readInt64() throws IOException {
		return imageStream.readLong();
	}

	@Override
	public String readUTF8String() throws ImageFileFormatException, IOException {
		String input;

		// The length prefix is a signed 16-bit value: -1 means null, 0 the empty string, and
		// positive values the byte count, so a string holds at most 32767 bytes.
		short len = readInt16();
		
		if(len == -1){
			input = null;
		}else if(len == 0){
			input = "";
		}else{
			// Any other negative length marks corrupt data.
			if(len < -1) throw new ImageFileFormatException("Invalid UTF8 string");
			
			byte[] utf8Bytes = readBytes(len);
		
			input = new String(utf8Bytes, "UTF-8");
		}
		
		return input;
	}
	
	@Override
	public int read(byte[] buffer, int index, int count) throws IOException {
		return imageStream.read(buffer, index, count);
	}

	@Override
	public byte[] readBytes(int count) throws IOException {
		byte[] bytes;
		
		// A zero count yields null, not an empty array.
		if(count == 0){
			bytes = null;
		}else{
			bytes = new byte[count];
			// readFully blocks until all count bytes arrive and throws EOFException if the stream
			// ends first, unlike read above, which may return fewer.
			imageStream.readFully(bytes, 0, count);
		}
		
		return bytes;
	}

	@Override
	public InputStream getUnderlyingStream() {
		return imageStream;
	}

	@Override
	public void close() throws IOException {
		imageStream.close();
	}

	@Override
	public long position() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsPosition() {
		return false;
	}
	
	@Override
	public long skip(long count) throws IOException {
		// skipBytes may skip fewer bytes than asked; the return value is the number actually
		// skipped.
		return imageStream.skipBytes((int)count);
	}
}
