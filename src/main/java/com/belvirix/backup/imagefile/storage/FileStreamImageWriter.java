/*
 * Image writer that can report its output offset. Both constructors store the stream as a
 * StreamPosition, position() delegates to it, and supportsPosition always answers true.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.io.FileOutputStreamWithPosition;
import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.StreamPosition;

import java.io.IOException;

public class FileStreamImageWriter extends StreamImageWriter {
    private final StreamPosition streamPosition;
	public FileStreamImageWriter(OutputStreamWithPosition imageStreamWithPos) {
		super(imageStreamWithPos);
        this.streamPosition = imageStreamWithPos;
	}

    /**
     * Behaves exactly like the constructor above, for an argument of type
     * FileOutputStreamWithPosition.
     */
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
