/*
 * Restores one file entry to the absolute path stored in the image, with no remapping.
 * readProperties reads filename, original_filename, length and metadata in that order;
 * original_filename and metadata are only stored and exposed through getters. restoreFileData
 * deletes any existing file, creates the parent directories and the file, and copies length bytes
 * into it. If the delete or the create fails, the bytes are skipped so the reader stays on the
 * next entry, and then ReadOnlyException is thrown.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;
import com.belvirix.diagnostic.ReadOnlyException;
import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public class FileContainerDestinationSpritebudFile implements IFileContainerDestination {
    private static final Logger logger = Logger.getLogger(FileContainerDestinationSpritebudFile.class.getName());

    private int length;

    private String fileName;

    /**
     * Kept apart from fileName and not used to choose the restore path.
     */
    private String originalFileName;

    /**
     * Raw bytes of the "metadata" property. getMetadata returns this same array.
     */
    private byte[] metadata;

    @Override
    public void readProperties(ContainerReader containerReader) throws ImageFileFormatException,
            IOException {
        Property absolutePathProperty = containerReader.readVerfiedProperty("filename",
                ContainerValueType.StringType);
        fileName = absolutePathProperty.getValue().getStringValue();
        logger.fine("Read filename property " + fileName);

        Property fileNameProperty = containerReader.readVerfiedProperty("original_filename",
                ContainerValueType.StringType);
        originalFileName = fileNameProperty.getValue().getStringValue();
        logger.fine("Read filename property " + fileName);

        Property lengthProperty = containerReader.readVerfiedProperty("length",
                ContainerValueType.Int32Type);
        length = lengthProperty.getValue().getInt32Value();
        logger.fine("Read length property " + length);

        Property metadataProperty = containerReader.readVerfiedProperty("metadata",
                ContainerValueType.BinType);
        metadata = metadataProperty.getValue().getBinValue();
        logger.fine("Read metadata property");
    }

    @Override
    public void restoreFileData(IImageReader imageReader) throws IOException {
        restoreToPath(fileName, length, imageReader);
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the body propagate without a throws
     * clause.
     */
    @SneakyThrows
    protected void restoreToPath(String name, int length, IImageReader imageReader)
            throws IOException {
        File file = new File(name);
        logger.fine("Restoring file to " + name);

        // if the file exists already delete it
        if (file.exists() && !file.delete()) {
            // skip past the file data, then report read-only
            try {
                imageReader.skip(length);
            } catch (Exception e) {
                // If the skip itself fails, its error is replaced by the same ReadOnlyException.
                throw new ReadOnlyException("Unable to delete file: " + name);
            }
            throw new ReadOnlyException("Unable to delete file: " + name);
        }

        // make sure we can create the file, then create it, if we can't restore
        // as a read-only restore
        try {
            // Creating the parent directories first lets createNewFile succeed for paths whose
            // folders do not yet exist.
            createFilePath(file);
            file.createNewFile();
        } catch (IOException e) {
            // escape the open file, and throw read-only
            imageReader.skip(length);
            throw new ReadOnlyException("Unable to create file for restore: " + name);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            StreamImageWriter fileWriter = new StreamImageWriter(fos);
            ImageCopy.copyBytes(imageReader, fileWriter, length);

            fos.close();
        } catch (IOException ioe) {
            // Only an IOException caused by FileNotFoundException becomes ReadOnlyException.
            if (ioe.getCause() != null && ioe.getCause() instanceof FileNotFoundException) {
                throw new ReadOnlyException("Unable to restore file, file can not be found: "
                        + name);
            }

            // any other failure is passed on to the caller
            throw ioe;
        } finally {
            // Releases the stream on every path, including when copyBytes throws before the close
            // in the try block.
            IOUtils.closeQuietly(fos);
        }
    }

    @Override
    public int expectedNumberOfProperties() {
        // Matches filename, original_filename, length and metadata.
        return 4;
    }

    @Override
    public int getLength() {
        return length;
    }

    private void createFilePath(File file) throws IOException, SecurityException {
        String fullFilePath = file.getCanonicalPath();
        // Example: "/a/b/c.txt" yields the parent "/a/b", which mkdirs creates along with any
        // missing ancestors.
        int slashPosition = fullFilePath.lastIndexOf('/');
        logger.fine("File path is " + fullFilePath.substring(0, slashPosition));
        File parentDirectory = new File(fullFilePath.substring(0, slashPosition));
        parentDirectory.mkdirs();
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }
}
