/*
 * Turns an encrypted and/or compressed image file into a plain one. It reads the image header,
 * writes it back with the flags cleared, then writes the decoded body after it. The constructor
 * fixes whether the source is encrypted and compressed; for an encrypted source, usingPassword or
 * usingKey must supply the salt and secret before fromFile is called. Version 1 images, and images
 * whose flags are not positive, are decoded as one stream after the header. Other images are
 * copied section by section through a spanning reader builder.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.imagefile.EndOfImageEntry;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.filesystem.FileImageReaderBuilder;
import com.belvirix.collections.Lists;
import com.belvirix.io.FileInputStreamWithPosition;
import com.belvirix.io.IOUtils;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.WindowedInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

/**
 * Support class to convert an image file into an image file without
 * encryption or compression, clearing the image flags in the header.
 */
public class ImageFileConverter {

    private static final Logger logger = Logger.getLogger(ImageFileConverter.class.getName());

    /**
     * Stored only for encrypted images. When both password and key are set, the password wins
     * because every branch checks it first.
     */
    private byte[] salt;
    private final boolean isEncrypted;
    private final boolean isCompressed;
    private String password; // null means not set
    private byte[] key; // null means not set

    public ImageFileConverter(boolean isEncrypted, boolean isCompressed) {
        this.isEncrypted = isEncrypted;
        this.isCompressed = isCompressed;
        this.password = null;
        this.key = null;
    }

    /**
     * Rejects a secret for a converter built as non-encrypted, so an unneeded password fails
     * loudly instead of being ignored. usingKey applies the same rule.
     */
    public void usingPassword(byte[] salt, String password) {
        if (!isEncrypted) {
            throw new IllegalStateException("No password required for non-encrypted image");
        }
        this.salt = salt;
        this.password = password;
    }

    public void usingKey(byte[] salt, byte[] key) {
        if (!isEncrypted) {
            throw new IllegalStateException("No key required for non-encrypted image");
        }
        this.salt = salt;
        this.key = key;
    }

    /**
     * The output file receives the header with zero flags, followed by decoded bytes. Both file
     * streams are closed in the finally block on either path.
     */
    public void fromFile(File inputFile, File outputFile) throws ImageFileFormatException, IOException, GeneralSecurityException {
        FileOutputStream outputStream = null;
        FileInputStreamWithPosition inputFileStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            // Describes the input as a single local part. This is what the reader builder in the
            // version-2 path reads the sections from.
            ImageFileInfo imageFileInfo = ImageFileInfo.createNew("test", false);
            imageFileInfo.setLocalFileParts(Lists.newArrayList(new File[]{inputFile}));

            inputFileStream = new FileInputStreamWithPosition(inputFile);
            // The header is read from the raw file stream before any decryption or inflation, so
            // it is expected to be stored unencoded.
            StreamImageReader imageReader = new StreamImageReader(inputFileStream);
            StreamImageWriter imageWriter = new StreamImageWriter(outputStream);
            ImageEntryHeader header = new ImageEntryHeader();
            header.read(imageReader);

            // The original flags are saved before being zeroed because they choose the path below.
            // The rewritten header marks the body that follows as plain.
            int flags = header.getImageFlags();
            header.setImageFlags(0);
            header.write(imageWriter);

            // For example, a version 1 image, or any image with flags 0, takes this single-stream
            // path. A version 2 image with flags 3 takes the else branch.
            if (header.getVersion() <= 1 || flags <= 0) {
                // Wraps the same inputFileStream the header was just read from, so decoding
                // continues from wherever header.read left that stream.
                ImageFileInputStreamBuilder imageFileStreamBuilder = new ImageFileInputStreamBuilder(inputFileStream);
                if (isEncrypted) {
                    if (password != null) {
                        imageFileStreamBuilder.encryptWithPassword(salt, password);
                    } else {
                        // If neither usingPassword nor usingKey was called on an encrypted
                        // converter, salt is still null and the builder throws
                        // IllegalArgumentException here.
                        imageFileStreamBuilder.encryptWithKey(salt, key);
                    }
                }

                // Compression is decided by isCompressed alone, whatever the saved flags held.
                ImageFileInputStream imageStream = imageFileStreamBuilder
                        .useCompression(isCompressed)
                        .build();

                IOUtils.copyStream(imageStream, imageWriter.getStream());
                imageReader.close();
            }
            else  {
                // From here on, sections are read through readerBuilder using imageFileInfo, not
                // through this reader.
                imageReader.close();

                // Gets the same compression and secret choices as the single-stream path before it
                // is passed to convertVersion2AndroidImage.
                FileImageReaderBuilder readerBuilder = FileImageReaderBuilder.createWithSpanning();
                if (isCompressed) {
                    readerBuilder.useCompression();
                }
                if (isEncrypted) {
                    if (password != null) {
                        readerBuilder.encryptedWithPassword(salt, password);
                        logger.info("encryptedWithPassword() called on readerBuilder");
                    } else {
                        readerBuilder.encryptedWithKey(salt, key);
                    }
                }

                convertVersion2AndroidImage(imageFileInfo, readerBuilder, imageWriter);
            }
        } finally {
            if (inputFileStream != null) {
                inputFileStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Writes the sections after the header in this order: content, then uncompressible content
     * when the index records one, then the index bytes. The index is parsed first and given to the
     * builder before any content reader is built. It is then read again so its bytes can be copied
     * out.
     */
    private void convertVersion2AndroidImage(ImageFileInfo imageFileInfo, IImageReaderBuilder readerBuilder, IImageWriter imageWriter)
            throws IOException, ImageFileFormatException
    {
        IImageReader imageReader = readerBuilder.buildForIndex(imageFileInfo);
        Index index = new Index();
        index.read(imageReader);
        imageReader.getUnderlyingStream().close();

        readerBuilder.withIndex(index);
        // Built only after withIndex, so the content reader is created with the index just parsed
        // available to the builder.
        imageReader = readerBuilder.buildForContent(imageFileInfo);
        IOUtils.copyStream(imageReader.getUnderlyingStream(), imageWriter.getStream());
        imageReader.getUnderlyingStream().close();

        // A position of 0 or less means there is no uncompressible section, so only the content
        // and the index are copied.
        if (index.getUncompressibleContentPosition() > 0) {
            imageReader = readerBuilder.buildForUncompressibleContent(imageFileInfo);
            IOUtils.copyStream(imageReader.getUnderlyingStream(), imageWriter.getStream());
            imageReader.getUnderlyingStream().close();
        }

        // A fresh index reader is needed because the first one was consumed by index.read and its
        // stream was closed.
        imageReader = readerBuilder.buildForIndex(imageFileInfo);
        IOUtils.copyStream(imageReader.getUnderlyingStream(), imageWriter.getStream());
        imageReader.getUnderlyingStream().close();
    }

    /**
     * Produces the same section copy as convertVersion2AndroidImage, but by seeking inside one
     * file. The end-of-image entry at the tail gives the index size, the index gives the section
     * offsets, and each encoded section is decoded through a byte window.
     */
    private void convertVersion2AndroidImageRaw(File inputFile, IImageWriter imageWriter)
            throws IOException, ImageFileFormatException, GeneralSecurityException
    {
        FileInputStreamWithPosition inputFileStream = new FileInputStreamWithPosition(inputFile);
        // The end-of-image entry sits at the very end of the file and gives the index size
        inputFileStream.getChannel().position(inputFile.length() - EntryHeader.size());
        // The reader shares inputFileStream, so each channel reposition below decides where the
        // reader reads next.
        IImageReader reader = new StreamImageReader(inputFileStream);
        EndOfImageEntry endOfImage = EndOfImageEntry.read(reader, inputFile.length());

        // The index is taken to sit directly before the end-of-image entry. For example, a
        // 10,000-byte file with a header size of 16 and an index size of 500 puts the index at
        // 10,000 - 516 = 9,484.
        inputFileStream.getChannel().position(inputFile.length() - (EntryHeader.size() + endOfImage.getIndexSize()));
        Index index = new Index();
        index.read(reader);

        inputFileStream.getChannel().position(index.getCompressibleContentPosition());
        long endContent;
        // Content ends one byte before the next section: before the uncompressible section when
        // there is one, otherwise before the index. For example, content at 64 and an index at
        // 9,484 with no uncompressible section gives the window 64..9,483.
        if (index.getUncompressibleContentPosition() > 0) {
            endContent = index.getUncompressibleContentPosition() - 1;
        }
        else {
            endContent = index.getIndexPosition() - 1;
        }
        logger.finest("Reading content " + index.getCompressibleContentPosition() + "->" + endContent);
        InputStreamWithPosition windowedStream =
                new WindowedInputStream(inputFileStream, index.getCompressibleContentPosition(), endContent);
        // A new builder is made for each section, so the cipher and the inflater start afresh at
        // that section's first byte.
        ImageFileInputStreamBuilder imageFileStreamBuilder = new ImageFileInputStreamBuilder(windowedStream);
        if (isEncrypted) {
            if (password != null) {
                imageFileStreamBuilder.encryptWithPassword(salt, password);
            } else {
                imageFileStreamBuilder.encryptWithKey(salt, key);
            }
        }
        ImageFileInputStream imageStream = imageFileStreamBuilder.useCompression(isCompressed).build();
        IOUtils.copyStream(imageStream, imageWriter.getStream());
        logger.finest("After copy of content input is at " + inputFileStream.position());

        // The uncompressible section is decoded the same way, in a window that runs up to the byte
        // before the index.
        if (index.getUncompressibleContentPosition() > 0) {
            inputFileStream.getChannel().position(index.getUncompressibleContentPosition());
            logger.finest("Reading uncompressible content " + index.getUncompressibleContentPosition() + "->" + index.getIndexPosition());
            windowedStream =
                    new WindowedInputStream(inputFileStream, index.getUncompressibleContentPosition(), index.getIndexPosition() - 1);
            imageFileStreamBuilder = new ImageFileInputStreamBuilder(windowedStream);
            if (isEncrypted) {
                if (password != null) {
                    imageFileStreamBuilder.encryptWithPassword(salt, password);
                } else {
                    imageFileStreamBuilder.encryptWithKey(salt, key);
                }
            }
            imageStream = imageFileStreamBuilder.useCompression(isCompressed).build();
            IOUtils.copyStream(imageStream, imageWriter.getStream());
        }

        // Copies from the index position to the end of the file with no decoding. The trailing
        // end-of-image entry is copied along with the index.
        inputFileStream.getChannel().position(index.getIndexPosition());
        IOUtils.copyStream(inputFileStream, imageWriter.getStream());
    }
}
