/*
 * Limits a wrapped stream to at most length bytes from where it currently stands, and returns end
 * of stream once that many bytes have been read or skipped. bytesRead counts what passed through
 * read and skip, and each call trims its request to the bytes left. With noClose set, closing the
 * extent leaves the underlying stream open.
 */
package com.belvirix.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamExtent extends FilterInputStream {
    long length;
    private final boolean noClose;
    int bytesRead;

    public InputStreamExtent(InputStream in, long length, boolean noClose) {
        super(in);
        this.length = length;
        this.noClose = noClose;
        this.bytesRead = 0;
    }

    public InputStreamExtent(InputStream inputStream, int length) {
        this(inputStream, length, false);
    }

    @Override
    public void close() throws IOException {
        if (!noClose) {
            super.close();
        }
    }

    @Override
    public int read() throws IOException {
        int value;

        // Once the limit is reached, no read touches the wrapped stream; a returned -1 is not
        // counted.
        if (bytesRead == length) {
            value = -1;
        } else {
            value = super.read();
            if (value != -1) {
                bytesRead++;
            }
        }
        
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int actualRead;
        
        if (bytesRead == length) {
            actualRead = -1;
        } else {
            // With length 10 and 7 bytes already read, a request for 8 is cut to 3. A short read
            // counts only the bytes it actually returned.
            long bytesLeft = length - bytesRead;
            if (count > bytesLeft) {
                count = (int)bytesLeft;
            }
            actualRead = super.read(buffer, offset, count);
            if (actualRead > 0) {
                bytesRead += actualRead;
            }
        }
        
        return actualRead;
    }

    @Override
    public long skip(long count) throws IOException {
        // Skips are trimmed the same way and counted, so later reads stop at the same limit.
        long bytesLeft = length - bytesRead;
        if (count > bytesLeft) {
            count = (int)bytesLeft;
        }
        
        long skipped = super.skip(count);
        this.bytesRead += skipped;

        return skipped;
    }
}
