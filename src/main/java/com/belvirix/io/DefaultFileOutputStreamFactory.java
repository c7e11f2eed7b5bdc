/*
 * Default FileOutputStreamFactory: each make opens a FileOutputStreamWithPosition. The
 * one-argument form truncates the file, and the append form keeps the existing contents and starts
 * at their end.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FileNotFoundException;

public class DefaultFileOutputStreamFactory implements FileOutputStreamFactory {
    @Override
    public FileOutputStreamWithPosition make(File file) throws FileNotFoundException {
        return new FileOutputStreamWithPosition(file);
    }

    @Override
    public FileOutputStreamWithPosition make(File file, boolean append) throws FileNotFoundException {
        return new FileOutputStreamWithPosition(file, append);
    }
}
