/*
 * Abstracts opening a file for positioned reading, so the opening step can be swapped behind one
 * interface.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FileNotFoundException;

public interface FileInputStreamFactory {
    FileInputStreamWithPosition make(File file) throws FileNotFoundException;
}
