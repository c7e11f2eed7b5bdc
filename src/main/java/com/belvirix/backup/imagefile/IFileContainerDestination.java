/*
 * Receiving side of a file container: it gives a length and an expected property count, reads
 * properties from a container reader, and restores file data from an image reader.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;

import java.io.IOException;

public interface IFileContainerDestination {
    int getLength();

    int expectedNumberOfProperties();

    void readProperties(ContainerReader containerReader) throws ImageFileFormatException, IOException;

    void restoreFileData(IImageReader imageReader) throws IOException;
}
