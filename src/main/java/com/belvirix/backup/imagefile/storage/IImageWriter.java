/*
 * Write side of the image format, matching the reads in IImageReader. Each write returns the
 * writer so calls can be chained, as in writer.writeInt32(n).writeBytes(data).
 */
package com.belvirix.backup.imagefile.storage;

import java.io.IOException;
import java.io.OutputStream;

public interface IImageWriter {
	OutputStream getStream();

	IImageWriter write(byte[] bytes, int offset, int length) throws IOException;

	IImageWriter writeByte(byte value) throws IOException;

	IImageWriter writeInt16(short value) throws IOException;

	IImageWriter writeInt32(int value) throws IOException;

	IImageWriter writeInt64(long value) throws IOException;

	IImageWriter writeBoolean(boolean value) throws IOException;

	IImageWriter writeUTF8String(String string) throws IOException;

	IImageWriter writeBytes(byte[] values) throws IOException;

    /**
     * Check supportsPosition before relying on this; the file-stream writer answers true.
     */
    long position() throws IOException;

    boolean supportsPosition();

	void close() throws IOException;

	void flush() throws IOException;
}
