/*
 * Wraps a FileOutputStream so that writes can report their byte offset through StreamPosition,
 * which is read from the stream's FileChannel. Every write, flush and close passes straight to the
 * wrapped stream. Constructors that open in append mode call positionFixup(), so position() starts
 * at the file's current size rather than zero. The other constructors truncate the named file or
 * write through the given descriptor.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.Logger;

public class FileOutputStreamWithPosition extends OutputStreamWithPosition {
    private static Logger logger = Logger.getLogger(FileOutputStreamWithPosition.class.getName());
    /**
     * Package-visible wrapped stream, assigned by each constructor before positionFixup() runs,
     * because positionFixup() reaches it through getChannel().
     */
    FileOutputStream fileStream;

    public FileOutputStreamWithPosition(File file, boolean append) throws FileNotFoundException {
        fileStream = new FileOutputStream(file, append);

        if (append) {
            positionFixup();
        }
    }

    public FileOutputStreamWithPosition(FileDescriptor fd) {
        fileStream = new FileOutputStream(fd);
    }

    public FileOutputStreamWithPosition(String filename, boolean append) throws FileNotFoundException {
        fileStream = new FileOutputStream(filename, append);

        if (append) {
            positionFixup();
        }
    }

    public FileOutputStreamWithPosition(String filename) throws FileNotFoundException {
        fileStream = new FileOutputStream(filename);
    }

    public FileOutputStreamWithPosition(File file) throws FileNotFoundException {
         fileStream = new FileOutputStream(file);
    }

    /**
     * Moves the channel to the end of the file when its position differs from the size; for
     * example, pos=0 and size=4096 becomes pos=4096. A failing channel call is rethrown as an
     * unchecked IllegalStateException, so the constructor fails without declaring it.
     */
    private void positionFixup() {
        try {
            long pos = this.getChannel().position();
            long size = this.getChannel().size();
            if (pos != size) {
                logger.finest("After creation pos=" + pos + " but size=" + size);
                this.getChannel().position(this.getChannel().size());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to append", e);
        }
    }

    /**
     * The channel shares its position with the stream, so this value grows by one for each byte
     * written.
     */
    @Override
    public long position() throws IOException {
        return fileStream.getChannel().position();
    }

    @Override
    public void close() throws IOException {
        fileStream.close();
    }

    @Override
    public void flush() throws IOException {
        fileStream.flush();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        fileStream.write(buffer, offset, count);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        fileStream.write(buffer);
    }

    @Override
    public void write(int oneByte) throws IOException {
        fileStream.write(oneByte);
    }

    public FileChannel getChannel() {
        return this.fileStream.getChannel();
    }
}
