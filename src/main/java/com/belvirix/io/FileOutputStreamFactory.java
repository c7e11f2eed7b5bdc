/*
 * Abstracts opening a file for positioned writing, either truncating it or appending to its
 * existing contents.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FileNotFoundException;

public interface FileOutputStreamFactory {
    FileOutputStreamWithPosition make(File file) throws FileNotFoundException;
    FileOutputStreamWithPosition make(File file, boolean append) throws FileNotFoundException;
}
