/*
 * Turns content addressed by a Uri into a container source by opening it twice through the content
 * resolver. The first pass counts its bytes, and the second keeps a stream that getStream returns
 * and close shuts.
 */
package com.belvirix.backup.imagefile;

import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class FileContainerSourceUri implements IFileContainerSource {

    private InputStream inputStream;
    private int length;
    private Properties properties;

    public FileContainerSourceUri(Uri uri, IContentResolver contentResolver) throws IOException {
        // The length is the number of bytes read through to the end of a separate pass over the content.
        InputStream countStream = contentResolver.openInputStream(uri);
        try {
            // Reads in 8192-byte chunks, so a 20000-byte item adds 8192, 8192 and 3616, giving a
            // length of 20000.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = countStream.read(buffer)) != -1) {
                length += read;
            }
        } finally {
            IOUtils.closeQuietly(countStream);
        }
        // The counting stream was drained and closed, so a second stream is opened for the data
        // itself.
        inputStream = contentResolver.openInputStream(uri);

        properties = new Properties();
        properties.addProperty("uri", new PropertyValue(uri.toString()));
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
