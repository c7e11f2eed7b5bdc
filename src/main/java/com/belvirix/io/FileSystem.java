/*
 * Declares length, existence, deletion and listing operations on files, so callers can work
 * through an interchangeable file system.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FilenameFilter;

public interface FileSystem {
    long length(File file);

    boolean exists(File file);

    boolean delete(File file);
    
    File[] listFiles(File root);

    File[] listFiles(File root, FilenameFilter filenameFilter);        
}
