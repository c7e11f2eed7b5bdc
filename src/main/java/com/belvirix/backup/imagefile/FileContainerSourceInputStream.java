/*
 * Adapts a caller-supplied InputStream and byte count to a container source; its only property is
 * the length, and close shuts the wrapped stream quietly.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.io.IOUtils;

import java.io.InputStream;

public class FileContainerSourceInputStream implements IFileContainerSource {

    private int length;
    private final InputStream inputStream;

    protected Properties properties;

    /**
     * The size is stored as given and is never checked against what the stream yields.
     */
    public FileContainerSourceInputStream(int size, InputStream inputStream) {
        this.length = size;
        this.inputStream = inputStream;

        properties = new Properties();
        properties.addProperty("length", new PropertyValue(length));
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
        return inputStream;
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(inputStream);
    }
}
