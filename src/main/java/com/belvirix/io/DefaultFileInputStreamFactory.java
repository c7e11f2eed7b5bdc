/*
 * Default FileInputStreamFactory: it opens the given file as a FileInputStreamWithPosition, so
 * callers get a stream that reports its byte offset.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FileNotFoundException;

public class DefaultFileInputStreamFactory implements FileInputStreamFactory {
    @Override
    public FileInputStreamWithPosition make(File file) throws FileNotFoundException {
        return new FileInputStreamWithPosition(file);
    }
}
