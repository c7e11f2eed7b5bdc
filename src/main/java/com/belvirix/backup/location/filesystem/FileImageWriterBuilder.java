/*
 * Builds IImageWriter objects that write the regions of a backup image file. Output goes either to
 * one displayName.sbf file in the local directory or, with spanning, to rolling part files of at
 * most spanSize bytes each. The image header is opened without append; content, uncompressible
 * content and index each open a new appending stream, so they must be written in file order after
 * the header. Content is compressed at Deflater.BEST_COMPRESSION unless turned off, and encrypted
 * once a password or key is set. The other regions are never compressed, and only uncompressible
 * content is also encrypted.
 */
package com.belvirix.backup.location.filesystem;

import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.imagefile.storage.FileStreamImageWriter;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.ImageFileOutputStreamBuilder;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.io.FileOutputStreamWithPosition;
import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.rollingfile.FileOutputRollingPolicy;
import com.belvirix.io.rollingfile.RollingOutputStream;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;
import java.util.zip.Deflater;

public class FileImageWriterBuilder implements IImageWriterBuilder {
	private static Logger logger = Logger.getLogger(FileImageWriterBuilder.class.getName());
    
	private boolean useCompression = true;
	private int compressionLevel = Deflater.BEST_COMPRESSION;
	private boolean useEncryption = false;
	
	private byte[] saltBytes;
	private String password;
	private byte[] keyBytes;
	
	/**
	 * Bytes per part when spanning; create passes -1, and any value of 0 or less turns spanning
	 * off.
	 */
	private final long spanSize;
	
	protected FileImageWriterBuilder( long spanSize ) {
		this.spanSize = spanSize;
	}
	
	public static FileImageWriterBuilder createWithSpanning(long spanSize) {
		return new FileImageWriterBuilder(spanSize);
	}
	public static FileImageWriterBuilder create() {
		return new FileImageWriterBuilder(-1);
	}
	
	public IImageWriter buildForImageHeader(ImageFileInfo imageFileInfo) throws IOException {
		OutputStreamWithPosition outputStream = createFileStream(imageFileInfo, false);
		return createStreamImageWriter(imageFileInfo, outputStream, false, false);
	}
	
	public IImageWriter buildForContent(ImageFileInfo imageFileInfo) throws IOException  {
		OutputStreamWithPosition outputStream = createFileStream(imageFileInfo, true);
		return createStreamImageWriter(imageFileInfo, outputStream, this.useCompression, this.useEncryption);
	}
	
	public IImageWriter buildForUncompressibleContent(ImageFileInfo imageFileInfo) throws IOException {
		OutputStreamWithPosition outputStream = createFileStream(imageFileInfo, true);
		return createStreamImageWriter(imageFileInfo, outputStream, false, this.useEncryption);
	}

	public IImageWriter buildForIndex(ImageFileInfo imageFileInfo) throws IOException {
		OutputStreamWithPosition outputStream = createFileStream(imageFileInfo, true);
		return createStreamImageWriter(imageFileInfo, outputStream, false, false);
	}

	public IImageWriterBuilder useCompression(boolean use) {
		this.useCompression = use;
		return this;
	}

	/**
	 * If a key is also set, createStreamImageWriter uses this password instead.
	 */
	public IImageWriterBuilder encryptWith(byte[] salt, String password) {
		this.useEncryption = true;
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

	public IImageWriterBuilder encryptedWithKey(byte[] salt, byte[] key) {
		this.useEncryption = true;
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

	private OutputStreamWithPosition createFileStream(ImageFileInfo imageFileInfo, boolean append) throws IOException {
		if (imageFileInfo.getLocalDir() == null) {
			throw new IllegalArgumentException("imageFileInfo must have local directory set");
		}
		// Only used without spanning; the rolling policy builds part names from the same display
		// name and the "sbf" extension.
		File backupFile = new File(imageFileInfo.getLocalDir(), imageFileInfo.getDisplayName() + ".sbf");
        
		OutputStreamWithPosition position;
		
        if (useSpanning()) {

	        FileOutputRollingPolicy policy = new FileOutputRollingPolicy(imageFileInfo.getLocalDir(),
	        		                                                     imageFileInfo.getDisplayName(),
                                                                         "sbf",
                                                                         this.spanSize);
	        
	        position = new RollingOutputStream(policy, append);
		}
		else {
	        if (!append) {
	        	// createNewFile does nothing if the file already exists; the stream below is then
	        	// opened without append.
	        	backupFile.createNewFile();
	        }
			FileOutputStreamWithPosition fileOutputStream = new FileOutputStreamWithPosition(backupFile, append);
	        logger.fine("createFileStream(append=" + append + ") position is " + fileOutputStream.getChannel().position());
	        logger.fine("size is " + backupFile.length());
	        
	        position = fileOutputStream;
		}
		
		return position;
	}
	
	private IImageWriter createStreamImageWriter(ImageFileInfo imageFileInfo, OutputStreamWithPosition outputStream, boolean useCompression, boolean useEncryption) throws IOException {
		FileStreamImageWriter writer;
		// With neither compression nor encryption, the raw stream is wrapped directly without the
		// stream builder.
		if ((!useCompression ) && (!useEncryption)) {
			writer = new FileStreamImageWriter(outputStream);
		}
		else {
			ImageFileOutputStreamBuilder outputBuilder = new ImageFileOutputStreamBuilder(outputStream);
			try {
				outputBuilder.useCompression(useCompression);
				if (useCompression) {
					// The level is set only when compressing; it stays BEST_COMPRESSION (9), since
					// nothing here changes it.
					outputBuilder.useCompressionLevel(this.compressionLevel);
				}
				if (useEncryption) {
					if (password != null) {
						outputBuilder.encryptWithPassword(saltBytes, password);
					}
					else {
						outputBuilder.encryptWithKey(saltBytes, keyBytes);
					}
				}
				writer = new FileStreamImageWriter(outputBuilder.build());
			}
			catch (GeneralSecurityException e) {
				// The stream is closed before rethrowing because no writer owns it yet; the
				// security exception is not kept as the cause.
				outputStream.close();
				throw new IOException("Error setting up encrption on the Image File");
			}
		}
		return writer;
	}
	
	private boolean useSpanning() {
		return (spanSize>0);
	}

}
