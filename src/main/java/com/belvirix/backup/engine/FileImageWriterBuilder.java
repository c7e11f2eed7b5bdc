/*
 * Builds writers for each region of a backup image file: header, content, uncompressible content
 * and index. The header writer opens the file without append. The other three append, so the
 * header must be written first. Compression starts on at the Deflater default level and encryption
 * starts off. The fluent setters change those settings, and getImageFlags reports them as a bit
 * mask.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.imagefile.ImageFlags;
import com.belvirix.backup.imagefile.storage.FileStreamImageWriter;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.ImageFileOutputStreamBuilder;
import com.belvirix.io.FileOutputStreamWithPosition;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;
import java.util.zip.Deflater;

public class FileImageWriterBuilder implements IImageWriterBuilder {
    private static Logger logger = Logger.getLogger(FileImageWriterBuilder.class.getName());
    private String fileName;
	private boolean useCompression;
	private int compressionLevel; 
	private boolean useEncryption;
    private byte[] saltBytes;
    private String password;
	
	public FileImageWriterBuilder(String fileName) {
		this.fileName = fileName;
		// Compression is on by default. A caller must call useCompression(false) to get
		// uncompressed content.
		useCompression = true;
		compressionLevel = Deflater.DEFAULT_COMPRESSION;
		useEncryption = false;
	}

	@Override
	public IImageWriter buildForImageHeader() throws IOException {
		// The header is never compressed or encrypted, whatever the settings.
		return createStreamImageWriter(createFileStream(false), false, false);
	}
	
	@Override
	public IImageWriter buildForContent() throws IOException {
		return createStreamImageWriter(createFileStream(true), useCompression, useEncryption);
	}

    @Override
    public IImageWriter buildForUncompressibleContent() throws IOException {
        // Uncompressible content skips compression but is still encrypted when encryption is on.
        return createStreamImageWriter(createFileStream(true), false, useEncryption);
    }

    public IImageWriter buildForIndexWrite() throws IOException {
		// The index region is written with neither compression nor encryption.
		return createStreamImageWriter(createFileStream(true), false, false);
	}

    /**
	 * Whether compression will be used
	 * @param use true to use compression, false otherwise
	 * @return The same IImageWriterBuilder instance to allow for chaining
	 */
	public FileImageWriterBuilder useCompression(boolean use) {
		useCompression = use;
		
		return this;
	}

	/**
	 * Sets the required compression level
	 * Using this will automatically start compression
	 * @param level Compression level see java.util.zip.Deflater
	 * @return The same IImageWriterBuilder instance to allow for chaining
	 */
	public FileImageWriterBuilder useCompressionLevel(int level) {
        // The accepted range is -1 (DEFAULT_COMPRESSION) or 1 to 9. For example, 0
        // (NO_COMPRESSION) throws, while 5 is accepted and turns compression on.
        if (level != Deflater.DEFAULT_COMPRESSION &&
            (level < Deflater.BEST_SPEED || level > Deflater.BEST_COMPRESSION))
            throw new IllegalArgumentException("Compression level must be between BEST_SPEED " +
                    "(" + Deflater.BEST_SPEED + ") and " +
                    "BEST_COMPRESSION (" + Deflater.BEST_COMPRESSION + ") or " +
                    "DEFAULT_COMPRESSION(" + Deflater.DEFAULT_COMPRESSION + ")");
		
		//Setting a compression level turns compression on
		useCompression = true;
		compressionLevel = level;
		
		return this;
	}
	
	/**
	 * Turns encryption on with the given salt and password
	 * @param salt
	 * @param password
	 * @return The same IImageWriterBuilder instance to allow for chaining
	 */
	public FileImageWriterBuilder encryptWith(byte[] salt, String password) {
		useEncryption = true;
		
        if (salt == null) throw new IllegalArgumentException("salt cannot be null");
        // A null password throws NullPointerException here rather than IllegalArgumentException.
        if (password.length() == 0) throw new IllegalArgumentException("password cannot be empty");

        saltBytes = salt;
        this.password = password;

		return this;
	}

    public int getImageFlags() {
        // The flags are ORed together. With both features on, the result is Compression |
        // Encryption. With both off, it stays None.
        int flags = ImageFlags.None.getValue();

        if (useCompression)
            flags |= ImageFlags.Compression.getValue();

        if (useEncryption)
            flags |= ImageFlags.Encryption.getValue();

        return flags;
    }

    public boolean useCompression() {
        return useCompression;
    }

    public boolean useEncryption() {
        return useEncryption;
    }

    private FileOutputStreamWithPosition createFileStream(boolean append) throws IOException {
        File file = new File(fileName);

        // The file is created only when it is opened without append, that is, for the header
        // writer.
        if (!append)
            file.createNewFile();

        final FileOutputStreamWithPosition outputStreamWithPosition = new FileOutputStreamWithPosition(file, append);

        //Log the stream position and file size for debugging
        logger.fine("createFileStream(append=" + append + ") position is " + outputStreamWithPosition.getChannel().position());
        logger.fine("size is " + file.length());

        return outputStreamWithPosition;
    }

	private IImageWriter createStreamImageWriter(FileOutputStreamWithPosition stream, boolean useCompression, boolean useEncryption) throws IOException {
		IImageWriter writer = null;
		
		// When neither feature is used, the raw file stream is wrapped directly and no
		// ImageFileOutputStreamBuilder is involved.
		if (useCompression || useEncryption) {
			ImageFileOutputStreamBuilder builder = new ImageFileOutputStreamBuilder(stream);
			
			try {			
				builder.useCompression(useCompression);

                // The level is set only when compressing, so it has no effect on encrypt-only
                // writers.
                if (useCompression)
                    builder.useCompressionLevel(compressionLevel);

                if (useEncryption) {
                    builder.encryptWithPassword(saltBytes, password);
                }

                FileStreamImageWriter streamWriter = new FileStreamImageWriter(builder.build());

                writer = streamWriter;
			} catch(GeneralSecurityException e) {
				// The stream is closed before rethrowing, because no writer will take ownership of
				// it.
				stream.close();
				throw new IOException("Error setting up encrption on the Image File");
			}
		} else {
			writer = new FileStreamImageWriter(stream);
		}
		
		return writer;
	}

}
