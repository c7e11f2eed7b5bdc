/*
 * Restricts reading of a file to the inclusive byte range from startOffset to endOffset. Each
 * constructor opens the file, checks the range and moves the shared channel to startOffset. After
 * that, every read, skip and available() call compares the channel position with endOffset and
 * trims requests to what remains. Positions stay absolute within the file, not relative to the
 * window.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class WindowedFileInputStream extends FileInputStreamWithPosition {
    private long endOffset;

    public WindowedFileInputStream(File file, long startOffset, long endOffset) throws IOException {
        super(file);

        // startOffset may be zero; only negative values are rejected.
        if (startOffset < 0) {
            throw new IllegalArgumentException("startOffset must be greater than zero");
        }
        if (endOffset <= startOffset) {
            throw new IllegalArgumentException("endOffset must be greater than startOffset");
        }

        // endOffset is inclusive, so it can be at most the last byte index; for a 100-byte file
        // that is 99.
        if (endOffset > file.length()-1) {
            throw new IllegalArgumentException("endOffset must be less than file length");
        }

        this.endOffset = endOffset;
        super.getChannel().position(startOffset);
    }


    /**
     * A descriptor gives no file length here, so this constructor makes no file-length check.
     */
    public WindowedFileInputStream(FileDescriptor fileDescriptor, long startOffset, long endOffset) throws IOException {
        super(fileDescriptor);

        if (startOffset < 0) {
            throw new IllegalArgumentException("startOffset must be greater than zero");
        }
        if (endOffset <= startOffset) {
            throw new IllegalArgumentException("endOffset must be greater than startOffset");
        }

        this.endOffset = endOffset;
        super.getChannel().position(startOffset);
    }

    @Override
    public int available() throws IOException {
        // With endOffset 99 and the position at 90, bytes 90 through 99 give 10; once past the
        // end, the result is 0.
        return (int) Math.max(0, endOffset - getChannel().position() + 1);
    }

    @Override
    public int read() throws IOException {
        // A read at exactly endOffset is still allowed, so the last byte of the window is
        // returned.
        return (position() > endOffset) ? -1 : super.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routed through the three-argument read so that whole-buffer reads are trimmed to the
        // window too.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        long pos = position();

        int result;
        if (pos > endOffset) {
            result = -1;
        } else {
            // endOffset is inclusive
            long bytesLeft = endOffset - pos + 1;
            if (count > bytesLeft) {
                count = (int) bytesLeft;
            }

            result = super.read(buffer, offset, count);
        }
        return result;
    }

    @Override
    public long skip(long count) throws IOException {
        // Skips are trimmed so that the position ends at most at endOffset + 1.
        long bytesLeft = endOffset - position() + 1;

        if (count > bytesLeft) {
            count = (int) bytesLeft;
        }

        return super.skip(count);
    }
}
