/*
 * Restores one file entry by copying its bytes from the image reader into an output stream
 * supplied by an attached provider. readProperties must run first, to read the single "length"
 * property. setOutputStreamProvider must be called before restoreFileData, or getOutputStream
 * throws IllegalStateException.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

public class FileContainerDestinationOutputStream implements IFileContainerDestination {
    private static Logger logger = Logger.getLogger(FileContainerDestinationOutputStream.class
            .getName());

    /**
     * Byte count of the entry's data. readProperties sets it, and restoreFileData uses it as the
     * copy limit.
     */
    private int length;

    private IOutputStreamProvider outputStreamProvider;

    public FileContainerDestinationOutputStream() {
        
    }

    @Override
    public void readProperties(ContainerReader containerReader) throws ImageFileFormatException,
            IOException {
        Property property = containerReader.readVerfiedProperty("length", ContainerValueType.Int32Type);
        length = property.getValue().getInt32Value();
        logger.fine("Read length property " + length);
    }

    @Override
    public void restoreFileData(IImageReader imageReader) throws IOException {
        // The provider is asked for its stream only at restore time, so a missing provider or a
        // null stream fails here before any bytes are read from the image.
        StreamImageWriter fileWriter = new StreamImageWriter(getOutputStream());
        long bytesWritten = ImageCopy.copyBytes(imageReader, fileWriter, length);
        logger.fine("Wrote restore file of " + bytesWritten + " bytes");
    }

    /**
     * Returns ouput stream for items to be written to
     * 
     * @return output stream for items
     */
    private OutputStream getOutputStream() {
        // Guards both failure cases with IllegalStateException rather than letting a null reach
        // StreamImageWriter.
        if(outputStreamProvider == null) {
            throw new IllegalStateException("streamProvider not attached");
        }
        
        OutputStream outputStream = outputStreamProvider.getOutputStream();
        if(outputStream == null) {
            throw new IllegalStateException("streamProvider provided null stream");
        }
        
        return outputStream; 
    }

    /**
     * Output stream provider
     * 
     * @param provider to output stream
     */
    public void setOutputStreamProvider(IOutputStreamProvider provider) {
        this.outputStreamProvider = provider;
    }

    @Override
    public int expectedNumberOfProperties() {
        // Matches the one property, "length", that readProperties reads.
        return 1;
    }

    @Override
    public int getLength() {
        return length;
    }

}
