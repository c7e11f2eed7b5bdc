/*
 * Builds IImageReader objects for the regions of a backup image file on local storage. The image
 * is either one file or, with spanning, a sequence of part files read as one stream through a
 * rolling policy. Callers set it up with withIndex, useCompression and an encryption setter, then
 * ask for a reader for one region: image header, compressible content, uncompressible content or
 * index. For indexes after version 1, each region is a window bounded by positions held in the
 * Index. buildForIndex needs no index, so it can find those positions first, as
 * ImageFileRecognizer.checkPassword does.
 */
package com.belvirix.backup.location.filesystem;

import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.imagefile.EndOfImageEntry;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.FileStreamImageReader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.ImageFileInputStreamBuilder;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.io.FileInputStreamWithPosition;
import com.belvirix.io.FilenameUtils;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.WindowedFileInputStream;
import com.belvirix.io.WindowedInputStream;
import com.belvirix.io.rollingfile.FileInputRollingPolicy;
import com.belvirix.io.rollingfile.RollingInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

public class FileImageReaderBuilder implements IImageReaderBuilder {
	private static Logger logger = Logger.getLogger(FileImageReaderBuilder.class.getName());
	private boolean isCompressed = false;
	private boolean isEncrypted = false;
	private byte[] saltBytes;
	private String password;
	private byte[] keyBytes;
	private Index index = null;
	/**
	 * When true, createFileStream and buildForIndex read through a FileInputRollingPolicy built
	 * from the first part's directory, base name and extension, so offsets count across all parts.
	 */
	private final boolean useSpanning;
	/**
	 * First byte after the image header. Only buildForImageHeader sets it, and for version 1
	 * indexes buildForContent starts reading there, so it stays 0 until buildForImageHeader has
	 * run.
	 */
	long endImageHeader;

	protected FileImageReaderBuilder(boolean useSpanning) {
		this.useSpanning = useSpanning;
		this.endImageHeader = 0;
	}
	
	public static FileImageReaderBuilder createWithSpanning() {
		return new FileImageReaderBuilder(true);
	}
	public static FileImageReaderBuilder create() {
		return new FileImageReaderBuilder(false);
	}
	
	/**
	 * For version 1 the header length is EntryHeader.size() plus the entry size stored in that
	 * first header; for later versions the header ends where compressible content starts.
	 */
	public IImageReader buildForImageHeader(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		if (index == null) {
			throw new IllegalStateException("Must specifiy with an index");
		}
		if (index.getVersion() == 1) {
			// read the size of the ImageHeader from the first entry header
			File backupFile = imageFileInfo.getLocalFileParts().get(0);
			FileInputStream fileInputStream = new FileInputStream(backupFile);
			IImageReader reader = new StreamImageReader(fileInputStream);
			EntryHeader entryHeader = new EntryHeader();
			try {
				// The temporary stream is closed because only the entry size is needed; the
				// returned reader opens its own windowed stream.
				entryHeader.read(reader);
			}
			finally {
				fileInputStream.close();
			}
			endImageHeader = EntryHeader.size() + entryHeader.getEntrySize();
		}
		else {
			endImageHeader = index.getCompressibleContentPosition();
		}
		
        logger.finest("buildForImageHeader() from 0 -> " + endImageHeader);
		// The window ends one byte before the content; for example, a header ending at 512 gives a
		// window from 0 to 511.
		InputStreamWithPosition fileInputStream = createFileStream(imageFileInfo.getLocalFileParts().get(0), 0, endImageHeader - 1);

		return new StreamImageReader(fileInputStream);
	}

	/**
	 * Needs withIndex, plus a password or key when imageFileInfo says the image is encrypted that
	 * way. Compression and encryption come from this builder's settings; imageFileInfo is only
	 * checked and logged.
	 */
	public IImageReader buildForContent(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		if (index == null) {
			throw new IllegalStateException("Must specify with an index");
		}
		if ((imageFileInfo.isEncryptedWithPassword()) && (password == null)) {
			throw new IllegalStateException("Image file is encrypted with password but builder has not been configured with a password");
		}
		if ((imageFileInfo.isEncryptedWithKey()) && (keyBytes == null)) {
			throw new IllegalStateException("Image file is encrypted with key but builder has not been configured with key bytes");
		}
        logger.info("Building for content:");
        logger.info("   encrypted key: " + imageFileInfo.isEncryptedWithKey());
        logger.info("   encrypted password: " + imageFileInfo.isEncryptedWithPassword());
        logger.info("   compressed: " + imageFileInfo.isCompressed());
		
        InputStreamWithPosition fileInputStream;
		if (index.getVersion() == 1) {
			// Version 1 content has no recorded end, so a plain stream is positioned after the
			// header and read to end of file; createStreamImageReader rejects compression or
			// encryption for it.
			FileInputStreamWithPosition fis = new FileInputStreamWithPosition(imageFileInfo.getLocalFileParts().get(0));
			fis.getChannel().position(endImageHeader);
			fileInputStream = fis;
		}
		else {
			long endPosition;
			// Compressible content stops where the uncompressible section starts if there is one,
			// otherwise at the index.
			if (index.hasUncompressibleContent()) {
				endPosition = index.getUncompressibleContentPosition() - 1;
			}
			else {
				endPosition = index.getIndexPosition() - 1;
			}
			fileInputStream = createFileStream(imageFileInfo.getLocalFileParts().get(0), index.getCompressibleContentPosition(), endPosition);
	        logger.finest("buildForContent() from " + index.getCompressibleContentPosition() + " -> " + endPosition);
		}
		return createStreamImageReader(fileInputStream, isCompressed, isEncrypted);
	}

	/**
	 * Windows from the uncompressible position to the byte before the index; compression is always
	 * off here, while encryption follows the builder.
	 */
	public IImageReader buildForUncompressibleContent(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		if (index == null) {
			throw new IllegalStateException("Must contruct with an index");
		}
		if (index.getVersion() == 1) {
			throw new IllegalStateException("Should not be uncompressible content in a version 1 index");
		}
		if ((imageFileInfo.isEncryptedWithPassword()) && (password == null)) {
			throw new IllegalStateException("Image file is encrypted with password but builder has not been configured with a password");
		}
		if ((imageFileInfo.isEncryptedWithKey()) && (keyBytes == null)) {
			throw new IllegalStateException("Image file is encrypted with key but builder has not been configured with key bytes");
		}
        logger.finest("buildForUncompressibleContent() from " + index.getUncompressibleContentPosition() + " -> " + (index.getIndexPosition() - 1));
		InputStreamWithPosition inputStream = createFileStream(imageFileInfo.getLocalFileParts().get(0), index.getUncompressibleContentPosition(), index.getIndexPosition() - 1);
		return createStreamImageReader(inputStream, false, isEncrypted);
	}
	
	/**
	 * The image ends with an EndOfImageEntry of size EntryHeader.size(). It is read from the tail
	 * to learn the index size, and the index lies just before it. For example, with a 10,000-byte
	 * image, a trailing entry of size H and a 500-byte index, reading starts at 10,000 − H − 500.
	 */
	public IImageReader buildForIndex(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		File backupFile = imageFileInfo.getLocalFileParts().get(0);
		
		StreamImageReader reader;
		
		if (useSpanning) {
			String fname = backupFile.getPath();
			FileInputRollingPolicy policy = new FileInputRollingPolicy(new File(FilenameUtils.getFullPath(fname)),
					                                                                  FilenameUtils.getBaseName(fname),
					                                                                  FilenameUtils.getExtension(fname));

	        RollingInputStream stream = new RollingInputStream( policy );
			EndOfImageEntry endOfImage;
			try {
				// The logical size from imageFileInfo is used rather than the first part's length,
				// since the rolling stream spans all parts.
				stream.skip(imageFileInfo.getSize() - EntryHeader.size());
				
				IImageReader endReader = new StreamImageReader(stream);
				endOfImage = EndOfImageEntry.read(endReader, imageFileInfo.getSize());
			}
			finally {
				stream.close();
			}

			// A second rolling stream is opened because the first was consumed and closed; the
			// returned reader owns this one.
			RollingInputStream indexStream = new RollingInputStream(policy);
			indexStream.skip(imageFileInfo.getSize() - (EntryHeader.size() + endOfImage.getIndexSize()));
			reader = new StreamImageReader(indexStream);
		}
		else {
			
			FileInputStream fileInputStream = new FileInputStream(backupFile);
			boolean positioned = false;
			try {
				fileInputStream.getChannel().position(backupFile.length() - EntryHeader.size());
				IImageReader endReader = new StreamImageReader(fileInputStream);
				EndOfImageEntry endOfImage = EndOfImageEntry.read(endReader, backupFile.length());

				fileInputStream.getChannel().position(backupFile.length() - (EntryHeader.size() + endOfImage.getIndexSize()));
				positioned = true;
			}
			finally {
				// On success the stream stays open and passes to the returned reader; it is closed
				// here only if reading the trailer or repositioning failed.
				if (!positioned) {
					fileInputStream.close();
				}
			}
			reader = new StreamImageReader(fileInputStream);
		}
		
		return reader;
	}

	public IImageReaderBuilder encryptedWithPassword(byte[] salt, String password) {
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}
		if (password.length() == 0) {
			throw new IllegalArgumentException("password cannot be empty");
		}
		this.isEncrypted = true;
		this.saltBytes = salt;
		this.password = password;
		return this;
	}

	public IImageReaderBuilder encryptedWithKey(byte[] salt, byte[] key) {
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		this.isEncrypted = true;
		this.saltBytes = salt;
		this.keyBytes = key;
		return this;
	}

	public IImageReaderBuilder useCompression() {
		this.isCompressed = true;
		return this;
	}
	
	public IImageReaderBuilder withIndex(Index index) {
		this.index = index;
		return this;
	}
	
	/**
	 * Opens a read window on the first part, or across all parts when spanning.
	 */
	private InputStreamWithPosition createFileStream(File file, long startOffset, long endOffset) throws IOException {
		
		InputStreamWithPosition position;
		
		if (useSpanning) {
	
			String fname = file.getPath();
			
			FileInputRollingPolicy policy = new FileInputRollingPolicy(new File(FilenameUtils.getFullPath(fname)),
	                                                                   FilenameUtils.getBaseName(fname),
	                                                                   FilenameUtils.getExtension(fname));
	
	        RollingInputStream stream = new RollingInputStream( policy );
            logger.info("Creating WindowInputStream() over RollingInputStream: policy: " + policy);
        	logger.info("WindowInputStream() start: " + startOffset + ", end: " + endOffset);
        
        	position = new WindowedInputStream(stream, startOffset, endOffset);
        }
        else {
        	position = new WindowedFileInputStream(file, startOffset, endOffset);
        }
		
		return position;
	}

	/**
	 * Needs withIndex to have been called. If both a password and a key are set, the password is
	 * used; a security setup failure becomes an IOException without the original cause.
	 */
	public IImageReader createStreamImageReader(InputStreamWithPosition fileInputStream, boolean isCompressed, boolean isEncrypted) throws IOException {
		if (index.getVersion() == 1 && (isCompressed || isEncrypted)) {
			throw new IllegalStateException("Compression & Encryption cannot be used with a version 1 index");
		}
		ImageFileInputStreamBuilder inputBuilder = new ImageFileInputStreamBuilder(fileInputStream);
		try {
			inputBuilder.useCompression(isCompressed);
			if (isEncrypted) {
				if (password != null) {
					inputBuilder.encryptWithPassword(saltBytes, password);
				}
				else {
					inputBuilder.encryptWithKey(saltBytes, keyBytes);
				}
			}
			return new FileStreamImageReader(inputBuilder.build());
		}
		catch (GeneralSecurityException e) {
			throw new IOException("Error setting up encrption on the Image File");
		}
	}
	
}
