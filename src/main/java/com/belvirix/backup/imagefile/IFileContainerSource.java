/*
 * Supplies a container's length, properties and data stream, and releases them on close.
 */
package com.belvirix.backup.imagefile;

import java.io.InputStream;

public interface IFileContainerSource {
    int getLength();

    Properties getProperties();

    InputStream getStream();

    void close();

}
