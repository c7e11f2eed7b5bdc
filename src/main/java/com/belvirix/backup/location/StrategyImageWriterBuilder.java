/*
 * Builds writers for each section of an image file. The strategy opens an output stream for the
 * section; ImageFileOutputStreamBuilder wraps it when compression or encryption applies, and
 * otherwise it goes straight to a FileStreamImageWriter. Compression is on by default and applies
 * only to the compressed content section. Encryption, once configured, applies to both content
 * sections. Header and index sections are always written plain.
 */
package com.belvirix.backup.location;

import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.imagefile.storage.FileStreamImageWriter;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.ImageFileOutputStreamBuilder;
import com.belvirix.io.OutputStreamWithPosition;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.zip.Deflater;

public class StrategyImageWriterBuilder implements IImageWriterBuilder {
	private final ImageFileStrategy imageFileStrategy;
	
	private boolean useCompression;
	/**
	 * Fixed at Deflater.BEST_COMPRESSION, since no method here changes it, and passed on only when
	 * compression is on.
	 */
	private int compressionLevel;
	private boolean useEncryption;
		
	private String password;
	private byte[] saltBytes;
	private byte[] keyBytes;
	
	public StrategyImageWriterBuilder(ImageFileStrategy imageFileStrategy) {
		this.imageFileStrategy = imageFileStrategy;
		useCompression = true;
		compressionLevel = Deflater.BEST_COMPRESSION;
		useEncryption = false;
	}

	@Override
	public IImageWriter buildForImageHeader(ImageFileInfo imageFileInfo) throws IOException {
		return createStreamImageWriter(imageFileInfo, createFileStream(imageFileInfo, ImageFileSectionType.HEADER), false, false);
	}

	@Override
	public IImageWriter buildForContent(ImageFileInfo imageFileInfo) throws IOException {
		return createStreamImageWriter(imageFileInfo, createFileStream(imageFileInfo, ImageFileSectionType.COMPRESSED), useCompression, useEncryption);
	}
	
	@Override
	public IImageWriter buildForUncompressibleContent(ImageFileInfo imageFileInfo) throws IOException {
		return createStreamImageWriter(imageFileInfo, createFileStream(imageFileInfo, ImageFileSectionType.UNCOMPRESSED), false, useEncryption);
	}

	@Override
	public IImageWriter buildForIndex(ImageFileInfo imageFileInfo) throws IOException {
		return createStreamImageWriter(imageFileInfo, createFileStream(imageFileInfo, ImageFileSectionType.INDEX), false, false);
	}

	@Override
	public IImageWriterBuilder useCompression(boolean use) {
		this.useCompression = use;
		return this;
	}

	@Override
	public IImageWriterBuilder encryptWith(byte[] salt, String password) {
		// The flag is set before the arguments are checked, so a call rejected for a null salt or
		// empty password still leaves encryption switched on.
		useEncryption = true;
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}
		
		if (password.length() == 0) {
			throw new IllegalArgumentException("password cannot be empty");
		}
		
		this.saltBytes = salt;
		this.password = password;
		
		return this;
	}

	@Override
	public IImageWriterBuilder encryptedWithKey(byte[] salt, byte[] key) {
		useEncryption = true;
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}
		
		if (key == null) {
			throw new IllegalArgumentException("key cannot be empty");
		}
		
		this.saltBytes = salt;
		this.keyBytes = key;
		
		return this;
	}
	
	private OutputStreamWithPosition createFileStream(ImageFileInfo imageFileInfo, ImageFileSectionType fileSectionType) throws IOException {
		return imageFileStrategy.createOutputStream(imageFileInfo, fileSectionType);
	}
	
	/**
	 * Example: buildForUncompressibleContent with encryption configured arrives here as (false,
	 * true), so the builder path is taken with compression off and only encryption set up.
	 */
	private IImageWriter createStreamImageWriter(ImageFileInfo imageFileInfo, OutputStreamWithPosition outputStream, boolean useCompression, boolean useEncryption) throws IOException {
		if(useCompression || useEncryption) {
			ImageFileOutputStreamBuilder outputBuilder = new ImageFileOutputStreamBuilder(outputStream);

			try {
				outputBuilder.useCompression(useCompression);				
				if(useCompression) {
					outputBuilder.useCompressionLevel(compressionLevel);
				}
				
				if(useEncryption) {
					// A password takes priority over a key when both were configured.
					if(password != null) {
						outputBuilder.encryptWithPassword(saltBytes, password);
					} else {
						outputBuilder.encryptWithKey(saltBytes, keyBytes);
					}
				}
				
				return new FileStreamImageWriter(outputBuilder.build());
			} catch (GeneralSecurityException e) {
				// The section stream is already open, so it is closed before rethrowing; a failure
				// while closing is kept as a suppressed exception on the setup error.
				IOException setupError = new IOException("Error setting up encryption on the Image File", e);
				try {
					outputStream.close();
				} catch (IOException closeError) {
					setupError.addSuppressed(closeError);
				}
				throw setupError;
			}
		}
		else {
			// Neither feature is needed, so the strategy's stream is written directly with no
			// extra wrapping layer.
			return new FileStreamImageWriter(outputStream);
		}
	}
}
