/*
 * Opens read streams over separate regions of a backup image file. An Index supplies the version
 * and the region offsets. For version 1, buildForImageHeader works out where the header ends by
 * reading the first entry header and stores it in endImageHeader. buildForContent then starts at
 * that offset, so the header call must come first. For later versions each region is a windowed
 * stream between offsets taken from the index. Content readers are wrapped for decompression and
 * decryption as configured. Encrypted images need encryptedWith before any content reader is
 * built.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.FileStreamImageReader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.ImageFileInputStreamBuilder;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.io.FileInputStreamWithPosition;
import com.belvirix.io.WindowedFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

public class FileImageReaderBuilder implements IImageReaderBuilder {
    private static Logger logger = Logger.getLogger(FileImageReaderBuilder.class.getName());
    private String filename;
    private final boolean isCompressed;
    private final boolean isEncrypted;
    private final Index index;
    private boolean encryptionDetails;
    private byte[] saltBytes;
    private String password;
    /**
     * Stays 0 until buildForImageHeader sets it. A version 1 content read made before that would
     * start at offset 0.
     */
    long endImageHeader;
	
	public FileImageReaderBuilder(String filename, boolean isCompressed, boolean isEncrypted, Index index) {
		this.filename = filename;
        this.isCompressed = isCompressed;
        this.isEncrypted = isEncrypted;
        this.index = index;
        encryptionDetails = false;
        endImageHeader = 0;
	}
	
	public IImageReader buildForImageHeader() throws IOException, ImageFileFormatException {
        // In version 1 the header ends after the first entry: EntryHeader.size() plus that entry's
        // size. If the header size were 16 and the entry size 200, endImageHeader would be 216.
        // This probe uses its own stream, which is closed even if the read fails.
        if (index.getVersion() == 1) {
            File file = new File(filename);
            FileInputStream inputStream = new FileInputStream(file);

            IImageReader stream = new StreamImageReader(inputStream);

            //Read the first entry header to find where the image header ends
            EntryHeader entryHeader = new EntryHeader();
            try {
                entryHeader.Read(stream);
            } finally {
                inputStream.close();
            }
            endImageHeader = EntryHeader.size() + entryHeader.getEntrySize();
        } else {
            // Later versions keep the compressible content start in the index, and the header ends
            // there.
            endImageHeader = index.getCompressibleContentPosition();
        }
        
        logger.finest("buildForImageHeader() from 0 -> " + endImageHeader);
        // The header reader sees only bytes 0 up to endImageHeader. It is a plain reader, with no
        // decompression or decryption.
        FileInputStreamWithPosition inputStream =  createFileStream(0, endImageHeader);
        IImageReader stream = new StreamImageReader(inputStream);

        return stream;			
	}
	
	public IImageReader buildForContent() throws IOException, ImageFileFormatException {
        FileInputStreamWithPosition inputStream;
        if (index.getVersion() == 1) {
            File file = new File(filename);
            // A version 1 content stream is not windowed. It runs from endImageHeader to the end
            // of the file.
            inputStream = new FileInputStreamWithPosition(file);
            inputStream.getChannel().position(endImageHeader);
        } else {
            long endPosition;
            // Compressible content ends where uncompressible content begins. If there is no
            // uncompressible content, it ends where the index begins.
            if (index.hasUncompressibleContent()) {
                endPosition = index.getUncompressibleContentPosition();
            } else {
                endPosition = index.getIndexPosition();
            }
            inputStream =  createFileStream(index.getCompressibleContentPosition(), endPosition);
            logger.finest("buildForContent() from " + index.getCompressibleContentPosition() + " -> " + endPosition);
        }

		// createStreamImageReader throws for version 1 when compression or encryption is set, so
		// those flags must be false for such images.
		return createStreamImageReader(inputStream, isCompressed, isEncrypted);
	}

    public IImageReader buildForUncompressibleContent() throws IOException, ImageFileFormatException {
        if (index.getVersion() == 1)
            throw new IllegalStateException("Should not be uncompressible content in a version 1 index");

        logger.finest("buildForUncompressibleContent() from " + index.getUncompressibleContentPosition() + " -> " + index.getIndexPosition());

        FileInputStreamWithPosition inputStream =  createFileStream(index.getUncompressibleContentPosition(), index.getIndexPosition());

        // Uncompressible content is never inflated, but it is still decrypted when the image is
        // encrypted.
        return createStreamImageReader(inputStream, false, isEncrypted);
    }
	
	/**
	 * Needs a non-null salt and a non-empty password. A null password fails with a
	 * NullPointerException from length(). Returns this, so calls can be chained.
	 */
	public IImageReaderBuilder encryptedWith(byte[] salt, String password) {
        if (salt == null) throw new IllegalArgumentException("salt cannot be null");
        if (password.length() == 0) throw new IllegalArgumentException("password cannot be empty");

        encryptionDetails = true;
        saltBytes = salt;
        this.password = password;
        
        return this;
	}

    private WindowedFileInputStream createFileStream(long start, long end) throws IOException {
        File file = new File(filename);
        WindowedFileInputStream windowInputStream = new WindowedFileInputStream(file, start, end);

        return windowInputStream;
    }

	private IImageReader createStreamImageReader(FileInputStreamWithPosition inputStream, boolean isCompressed, boolean isEncrypted) throws IOException {
        // Version 1 images have no compressed or encrypted layer, so these flags are rejected for
        // them.
        if (index.getVersion() == 1 && (isCompressed || isEncrypted))
            throw new IllegalStateException("Compression & Encryption cannot be used with a version 1 index");

        ImageFileInputStreamBuilder builder = new ImageFileInputStreamBuilder(inputStream);

        try {
            builder.useCompression(isCompressed);

            if (isEncrypted) {
                // An encrypted image needs the salt and password from encryptedWith. Without them
                // this throws instead of building a reader.
                if (encryptionDetails)
                    builder.encryptWith(saltBytes, password);
                else
                    throw new IllegalStateException("Image file is encrypted but know password provided");
            }

            return new FileStreamImageReader(builder.build());
        } catch (GeneralSecurityException e) {
            throw new IOException("Error setting up encrption on the Image File");
        }
	}
}
