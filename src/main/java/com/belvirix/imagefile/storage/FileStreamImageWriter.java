/*
 * StreamImageWriter whose position comes from the stream handed to its constructor;
 * supportsPosition always returns true.
 */
package com.belvirix.imagefile.storage;

import com.belvirix.backup.imagefile.storage.StreamImageWriter;
import com.belvirix.io.FileOutputStreamWithPosition;
import com.belvirix.io.StreamPosition;
import com.belvirix.io.OutputStreamWithPosition;

import java.io.IOException;

/**
 * Accepts either position-aware stream type; both constructors route position() through the same
 * StreamPosition.
 */
public class FileStreamImageWriter extends StreamImageWriter {

	/**
	 * Both constructor argument types must be assignable to StreamPosition, which lets this one
	 * field serve either constructor.
	 */
	private final StreamPosition streamPosition;
	
	public FileStreamImageWriter(OutputStreamWithPosition imageStreamWithPos) {
		super(imageStreamWithPos);
		this.streamPosition = imageStreamWithPos;
	}
	
	public FileStreamImageWriter(FileOutputStreamWithPosition imageStreamWithPos) {
		super(imageStreamWithPos);
		this.streamPosition = imageStreamWithPos;
	}

	@Override
	public long position() throws IOException {
		return streamPosition.position();
	}
	
	@Override
	public boolean supportsPosition() {
		return true;
	}
}
