/*
 * Wraps a file on disk as a container source. The constructor records its path, int length and
 * last-modified time as properties and opens a FileInputStream on it at once. getStream returns
 * that same stream until close shuts it quietly.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileContainerSourceFile implements IFileContainerSource {

    private int length;
    private Properties properties;
    private FileInputStream fileInputStream;

    public FileContainerSourceFile(String filename) throws FileNotFoundException {
        File file = new File(filename);
        // File.length is cast to int, and that value is both returned by getLength and stored as
        // the length property.
        length = (int)file.length();

        properties = new Properties();
        properties.addProperty("filename", new PropertyValue(filename));
        properties.addProperty("length", new PropertyValue(length));
        properties.addProperty("last_modified", new PropertyValue(file.lastModified()));

        // The stream opens here, so the source holds an open file until close is called, even if
        // getStream is never used.
        this.fileInputStream = new FileInputStream(file);
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public InputStream getStream() {
        return fileInputStream;
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(fileInputStream);
    }
}
