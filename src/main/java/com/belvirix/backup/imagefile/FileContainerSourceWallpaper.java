/*
 * Describes a wallpaper entry by its length alone; that length is its only property, it has no
 * stream and close has nothing to release.
 */
package com.belvirix.backup.imagefile;

import java.io.InputStream;

public class FileContainerSourceWallpaper implements IFileContainerSource {

    private final int fileLength;
    private Properties properties;

    public FileContainerSourceWallpaper(int length) {
        fileLength = length;

        properties = new Properties();
        properties.addProperty("length", new PropertyValue(fileLength));
    }

    @Override
    public int getLength() {
        return fileLength;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public InputStream getStream() {
        // Always null, so a caller that reads this source's stream has to handle null.
        return null;
    }

    @Override
    public void close() {

    }
}
