/*
 * Image reader over a position-tracking input stream. position() delegates to that stream, so
 * supportsPosition can always answer true.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;

public class FileStreamImageReader extends StreamImageReader {
    /**
     * Kept with its positioned type so position() can call it directly.
     */
    private final InputStreamWithPosition imageStreamWithPos;

	public FileStreamImageReader(InputStreamWithPosition imageStream) {
		super(imageStream);
        this.imageStreamWithPos = imageStream;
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
