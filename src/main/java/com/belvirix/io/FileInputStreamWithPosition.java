/*
 * Wraps a FileInputStream so that, besides the usual reads, it reports its current byte offset
 * through StreamPosition. Every stream operation delegates to the wrapped stream. The offset comes
 * from that stream's FileChannel, which shares its position with the stream, so reads and skips
 * move it forward.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileInputStreamWithPosition extends InputStreamWithPosition {
    /**
     * Package-visible wrapped stream, set once by each constructor; classes in this package can
     * reach it directly.
     */
    FileInputStream fileStream;

    public FileInputStreamWithPosition(FileDescriptor fd) {
        fileStream = new FileInputStream(fd);
    }

    public FileInputStreamWithPosition(String fileName) throws FileNotFoundException {
        fileStream = new FileInputStream(fileName);
    }

    public FileInputStreamWithPosition(File file) throws FileNotFoundException {
        fileStream = new FileInputStream(file);
    }

    /**
     * Asks the channel rather than counting bytes, so the value also reflects moves made through
     * getChannel(), such as WindowedFileInputStream seeking to its start.
     */
    @Override
    public long position() throws IOException {
        return fileStream.getChannel().position();
    }

    @Override
    public int read() throws IOException {
        return fileStream.read();
    }

    @Override
    public int available() throws IOException {
        return fileStream.available();
    }

    @Override
    public void close() throws IOException {
        fileStream.close();
    }

    /**
     * FileInputStream does not support marks, so markSupported() reports false, mark() has no
     * effect and reset() throws IOException.
     */
    @Override
    public void mark(int readlimit) {
        fileStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return fileStream.markSupported();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return fileStream.read(buffer, offset, length);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return fileStream.read(buffer);
    }

    @Override
    public synchronized void reset() throws IOException {
        fileStream.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return fileStream.skip(n);
    }

    /**
     * Moving this channel's position also moves where the next read or skip begins, because the
     * channel and the stream share one position.
     */
    public FileChannel getChannel() {
        return fileStream.getChannel();
    }
}
