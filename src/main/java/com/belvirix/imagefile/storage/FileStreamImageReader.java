/*
 * StreamImageReader over a position-aware input stream; it keeps its own typed reference so
 * position() can delegate to it, and it always reports position support.
 */
package com.belvirix.imagefile.storage;

import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;

public class FileStreamImageReader extends StreamImageReader {

	private final InputStreamWithPosition imageStreamWithPos;

	public FileStreamImageReader(InputStreamWithPosition imageStreamWithPos) {
		super(imageStreamWithPos);
		this.imageStreamWithPos = imageStreamWithPos;
	}

	@Override
	public long position() throws IOException {
		return imageStreamWithPos.position();
	}

	@Override
	public boolean supportsPosition() {
		return true;
	}
}
