/*
 * Each FileSystem call is passed straight to the matching java.io.File method, with no checks or
 * caching of its own.
 */
package com.belvirix.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The device's own file system, through java.io.File.
 */
public class DefaultFileSystem implements FileSystem {
    @Override
    public long length(File file) {
        return file.length();
    }

    @Override
    public boolean exists(File file) {
        return file.exists();
    }

    @Override
    public boolean delete(File file) {
        return file.delete();
    }

    @Override
    public File[] listFiles(File root) {
        // File.listFiles returns null, not an empty array, when root is not a directory or cannot
        // be read.
        return root.listFiles();
    }

    @Override
    public File[] listFiles(File root, FilenameFilter filenameFilter) {
        return root.listFiles(filenameFilter);
    }
}
