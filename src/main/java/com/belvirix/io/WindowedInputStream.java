/*
 * Presents the inclusive range from startOffset to endOffset of another positioned stream as a
 * stream of its own. The constructor skips the wrapped stream forward to startOffset if it is
 * behind. It never moves the stream backwards, so a stream already past startOffset starts from
 * where it stands. Every later bounds check uses the wrapped stream's position, which this class
 * also reports as its own. Reads made directly on the wrapped stream therefore shift this window's
 * view.
 */
package com.belvirix.io;

import java.io.IOException;
import java.util.logging.Logger;

public class WindowedInputStream extends InputStreamWithPosition {
    private static final Logger logger = Logger.getLogger(WindowedInputStream.class.getName());
    private static final String LOG_TAG = WindowedInputStream.class.getSimpleName();

    private InputStreamWithPosition inputStream;
    private long endOffset;

    public WindowedInputStream(InputStreamWithPosition inputStream, long startOffset, long endOffset) throws IOException {
        if (startOffset < 0) {
            throw new IllegalArgumentException("startOffset must be greater than zero");
        }
        if (endOffset <= startOffset) {
            throw new IllegalArgumentException("endOffset must be greater than startOffset");
        }

        logger.finest("Created [" + startOffset + "," + endOffset + "]");
        // Offsets are absolute positions in the wrapped stream, not positions relative to the
        // window.
        if (inputStream.position() < startOffset) {
            long skipByptes = (startOffset - inputStream.position());
            inputStream.skip(skipByptes);
        }
        
        this.inputStream = inputStream;
        this.endOffset = endOffset;
    }

    @Override
    public int available() throws IOException {
        // Counts the bytes left in the window from the wrapped stream's position, not what the
        // wrapped stream can deliver without blocking.
        return (int) Math.max(0, endOffset - position() + 1);
    }

    @Override
    public int read() throws IOException {
        int result;

        if (position() > endOffset) {
            logger.finest("endOffset == " + position());
            result = -1;
        } else {
            result = inputStream.read();                
        }

        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int actualRead;

        long pos = position();

        if (pos > endOffset) {
            logger.finest("read(" + count + " bytes) pos > endOffset: eof: " + pos + " > " + endOffset);
            actualRead = -1;
        } else {
            // endOffset is inclusive: at position 95 with endOffset 99, bytesLeft is 5, and a
            // request for 8 is cut to 5.
            long bytesLeft = endOffset - pos + 1;
            int length;
            if (count > bytesLeft) {
                length = (int) bytesLeft;
            } else {
                length = count;
            }

            actualRead = inputStream.read(buffer, offset, length);
            if (inputStream.position() > (1900000)
                    && inputStream.position() < (1930000)) {
                logger.finest("Read " + actualRead + " bytes, now at position " + inputStream.position());
            }
        }

        return actualRead;
    }

    @Override
    public long skip(long count) throws IOException {
        long bytesLeft = endOffset - position() + 1;

        if (count > bytesLeft) {
            count = (int) bytesLeft;
        }

        // InputStream.skip reads and discards through this class's read(byte[], int, int) rather
        // than calling the wrapped stream's skip, so skipping stays inside the window.
        return super.skip(count);
    }

    @Override
    public long position() throws IOException {
        return inputStream.position();
    }
}
