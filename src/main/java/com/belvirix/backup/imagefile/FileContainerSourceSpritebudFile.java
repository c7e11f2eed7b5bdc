/*
 * Like the plain file source, this opens the named file at construction and exposes its stream.
 * Its properties hold the path and int length, plus an original filename and a metadata byte array
 * supplied by the caller.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileContainerSourceSpritebudFile implements IFileContainerSource {

    private int length;
    private Properties properties;
    private FileInputStream fileInputStream;

    /**
     * The file is opened before the constructor returns, so the source holds an open stream until
     * close is called, whether or not getStream is used.
     */
    public FileContainerSourceSpritebudFile(String filename, String originalFilename, byte[] metadata) throws FileNotFoundException {
        File file = new File(filename);
        length = (int)file.length();

        properties = new Properties();

        properties.addProperty("filename", new PropertyValue(filename));
        properties.addProperty("original_filename", new PropertyValue(originalFilename));
        properties.addProperty("length", new PropertyValue(length));
        properties.addProperty("metadata", new PropertyValue(metadata));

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
