/*
 * Builds readers for each section of an image file: the strategy supplies an input stream, which
 * is wrapped, with decompression and decryption when set, into a FileStreamImageReader. Settings
 * are gathered first through the fluent methods (index, compression, password or key), and a build
 * method is called afterwards. Header, content and uncompressible builds require an index of
 * version 2 or above. The index build skips that check and never decompresses or decrypts.
 * Compression applies only to the compressed content section.
 */
package com.belvirix.backup.location;

import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.FileStreamImageReader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.ImageFileInputStreamBuilder;
import com.belvirix.backup.index.Index;
import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

public class StrategyImageReaderBuilder implements IImageReaderBuilder {
	private static Logger logger = Logger.getLogger(StrategyImageReaderBuilder.class.getName());
	
	private final ImageFileStrategy imageFileStrategy;
	
	private boolean isEncrypted;
	private boolean isCompressed;

	private String password;
	private byte[] saltBytes;
	private byte[] keyBytes;
	private Index index;
	long endImageHeader;
	
	public StrategyImageReaderBuilder(final ImageFileStrategy imageFileStrategy) {
		this.imageFileStrategy = imageFileStrategy;
		isCompressed = false;
		isEncrypted = false;
		index = null;
		endImageHeader = 0;
	}

	@Override
	public IImageReader buildForImageHeader(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		// Checked before the stream is opened, so a missing or too-old index fails without
		// touching storage.
		preConditions();
		InputStreamWithPosition imageFileStream = imageFileStrategy.createInputStream(imageFileInfo, index, ImageFileSectionType.HEADER);
		return createStreamImageReader(imageFileStream, false, false);
	}

	@Override
	public IImageReader buildForContent(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		preConditions();
		InputStreamWithPosition imageFileStream = imageFileStrategy.createInputStream(imageFileInfo, index, ImageFileSectionType.COMPRESSED);
		return createStreamImageReader(imageFileStream, isCompressed, isEncrypted);
	}

	@Override
	public IImageReader buildForUncompressibleContent(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		preConditions();
		InputStreamWithPosition imageFileStream = imageFileStrategy.createInputStream(imageFileInfo, index, ImageFileSectionType.UNCOMPRESSED);
		return createStreamImageReader(imageFileStream, false, isEncrypted);
	}

	@Override
	public IImageReader buildForIndex(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		InputStreamWithPosition imageFileStream = imageFileStrategy.createInputStreamForIndex(imageFileInfo);
		return createStreamImageReader(imageFileStream, false, false);
	}

	void preConditions() {
		if (index == null) {
        	throw new IllegalStateException("Must specify with an index");
        }
		
		// Example: an index reporting version 1 is rejected here with IllegalStateException, while
		// version 2 passes.
		if(index.getVersion() < 2) {
			throw new IllegalStateException("StrategyImageReaderBuilder only supports index version 2 or above");
		}
	}

	@Override
	public IImageReaderBuilder encryptedWithPassword(byte[] salt, String password) {
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}
		
		// A null password fails on this call with NullPointerException rather than
		// IllegalArgumentException.
		if (password.length() == 0) {
			throw new IllegalArgumentException("password cannot be empty");
		}
		
		isEncrypted = true;
		this.saltBytes = salt;
		this.password = password;
		return this;
	}

	@Override
	public IImageReaderBuilder encryptedWithKey(byte[] salt, byte[] key) {
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}
		
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		
		isEncrypted = true;
		this.saltBytes = salt;
		this.keyBytes = key;
		return this;
	}

	@Override
	public IImageReaderBuilder useCompression() {
		isCompressed = true;
		return this;
	}

	@Override
	public IImageReaderBuilder withIndex(Index index) {
		this.index = index;
		return this;
	}
	
	private IImageReader createStreamImageReader(InputStreamWithPosition fileInputStream, boolean isCompressed, boolean isEncrypted) throws IOException {
		// Only a version-1 index combined with compression or encryption is rejected; a null index
		// passes, which is the case when buildForIndex runs without withIndex.
		if(index != null) {
			if(index.getVersion() == 1) {
				if (isCompressed || isEncrypted) {
					throw new IllegalStateException("Compression & Encryption cannot be used with a version 1 index");
				}
			}
		}
		
		ImageFileInputStreamBuilder inputBuilder = new ImageFileInputStreamBuilder(fileInputStream); 
		
		try {
			// The flag is set explicitly even when false, so each section states its own choice
			// instead of inheriting the builder default.
			inputBuilder.useCompression(isCompressed);
			if(isEncrypted) {
				// If both encryption methods were called, the password wins because it is tested
				// first, and the salt used is whichever the later call stored.
				if(password != null) {
					inputBuilder.encryptWithPassword(saltBytes, password);				
				} else {
					inputBuilder.encryptWithKey(saltBytes, keyBytes);
				}
			}
			
			return new FileStreamImageReader(inputBuilder.build());
		} catch (GeneralSecurityException e) {
			// Any security setup failure surfaces as IOException with a fixed message.
			throw new IOException("Error setting up encryption on the Image File");
		}		
	}
}
