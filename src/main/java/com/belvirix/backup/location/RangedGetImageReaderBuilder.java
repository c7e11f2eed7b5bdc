/*
 * Builds image readers that fetch byte ranges of a stored image, with the ranges worked out from
 * the image's index. Configuration calls set compression, encryption and the index here and also
 * pass them on to a spanning local-file builder. Each build method then uses that local builder
 * when the image is cached, and otherwise asks the subclass for a ranged rolling policy over an
 * inclusive start..end range and wraps the stream in plain, decompressing or decrypting readers.
 * buildForContent and buildForImageHeader need withIndex called first with an index of version 2
 * or above.
 */
package com.belvirix.backup.location;

import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.imagefile.EndOfImageEntry;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.FileStreamImageReader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.ImageFileInputStreamBuilder;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.filesystem.FileImageReaderBuilder;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.rollingfile.InputRollingPolicy;
import com.belvirix.io.rollingfile.RollingInputStream;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

public abstract class RangedGetImageReaderBuilder implements IImageReaderBuilder {

	private static Logger logger = Logger.getLogger(RangedGetImageReaderBuilder.class.getName());

	private boolean isCompressed = false;
	private boolean isEncrypted = false;
	private String password;
	private byte[] saltBytes;
	private byte[] keyBytes;
	private Index index = null;
	private FileImageReaderBuilder fileImageReaderBuilder = null;

	public RangedGetImageReaderBuilder() {
		// Receives every configuration call too, so cached images are read with the same
		// compression, encryption and index settings.
		fileImageReaderBuilder = FileImageReaderBuilder.createWithSpanning();
	}

	@Override
	public IImageReader buildForContent(ImageFileInfo imageFileInfo)
			throws IOException, ImageFileFormatException {
		preConditions();

		IImageReader reader = null;

		if (imageFileInfo.isCached()) {
			reader = fileImageReaderBuilder.buildForContent(imageFileInfo);
		} else {
			logger.fine("Image file is not cached returning buildForContent from server");

			// as all ranges are inclusive we need to take off a byte from the
			// start of the following section
			long posOfUncompressibleContentEnd = ((index
					.hasUncompressibleContent() ? index
					.getUncompressibleContentPosition() : index.getIndexPosition()) - 1);

			InputStreamWithPosition inputStream = createStream(imageFileInfo,
					index.getCompressibleContentPosition(),
					posOfUncompressibleContentEnd);

			logger.finest("buildForContent() from "
					+ index.getCompressibleContentPosition() + " -> "
					+ posOfUncompressibleContentEnd);

			reader = createStreamImageReader(inputStream, isCompressed,
					isEncrypted);
		}

		return reader;
	}

	@Override
	public IImageReader buildForImageHeader(ImageFileInfo imageFileInfo)
			throws IOException, ImageFileFormatException {

		preConditions();

		IImageReader reader = null;

		if (imageFileInfo.isCached()) {
			reader = fileImageReaderBuilder.buildForImageHeader(imageFileInfo);
		} else {
			logger.fine("Image file is not cached returning buildForImageHeader from server");

			// as all ranges are inclusive we need to take off a byte
			long posOfImageHeaderFileEnd = index
					.getCompressibleContentPosition();

			logger.finest("buildForImageHeader() from 0 -> "
					+ posOfImageHeaderFileEnd);

			// With compressible content starting at 100 the header range is 0..99; it is read with
			// a plain StreamImageReader, without decompression or decryption.
			InputStreamWithPosition inputStream = createStream(imageFileInfo,
					0, posOfImageHeaderFileEnd - 1);
			reader = new StreamImageReader(inputStream);
		}

		return reader;
	}

	@Override
	public IImageReader buildForUncompressibleContent(
			ImageFileInfo imageFileInfo) throws IOException,
			ImageFileFormatException {
		IImageReader reader = null;

		if (imageFileInfo.isCached()) {
			reader = fileImageReaderBuilder
					.buildForUncompressibleContent(imageFileInfo);
		} else {
			logger.fine("Image file is not cached returning buildForUncompressibleContent from server");

			// as all ranges are inclusive we need to take off a byte
			logger.finest("buildForUncompressibleContent() from "
					+ index.getUncompressibleContentPosition() + " -> "
					+ index.getIndexPosition());

			// For example, uncompressible content at 5000 and the index at 8000 give the range
			// 5000..7999.
			InputStreamWithPosition inputStream = createStream(imageFileInfo,
					index.getUncompressibleContentPosition(),
					(index.getIndexPosition() - 1));
			// uncompressible content is never compressed
			reader = createStreamImageReader(inputStream, false, isEncrypted);
		}

		return reader;
	}

	@Override
	public IImageReader buildForIndex(ImageFileInfo imageFileInfo)
			throws IOException, ImageFileFormatException {
		IImageReader reader = null;

		if (imageFileInfo.isCached()) {
			reader = fileImageReaderBuilder.buildForIndex(imageFileInfo);
		} else {
			logger.fine("Image file is not cached returning buildForIndex from server");

			// Get image size to find EOI
			long eoiOffset = imageFileInfo.getSize()
					- EntryHeader.size();
			logger.finest("Reading end of image at offset " + eoiOffset);

			// A null end is passed here so the range covers the trailing entry from eoiOffset
			// onward.
			InputStreamWithPosition inputStream = createStream(imageFileInfo,
					eoiOffset, null);
			IImageReader endReader = new StreamImageReader(inputStream);

			EndOfImageEntry endOfImage;
			try {
				endOfImage = EndOfImageEntry.read(endReader,
						imageFileInfo.getSize());
			} finally {
				// Closed in finally so the end-of-image stream is released even when reading the
				// entry fails.
				inputStream.close();
			}

			// -1 from eoi offset to keep all ranges inclusive
			long indexOffset = imageFileInfo.getSize()
					- (EntryHeader.size() + endOfImage.getIndexSize());
			logger.finest("Reading index at offset " + indexOffset + "->"
					+ (eoiOffset - 1));
			inputStream = createStream(imageFileInfo, indexOffset,
					eoiOffset - 1);
			reader = new StreamImageReader(inputStream);
		}

		return reader;
	}

	@Override
	public IImageReaderBuilder encryptedWithPassword(byte[] salt,
			String password) {
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}

		// Empty passwords are rejected, and a null password fails when length() is called.
		if (password.length() == 0) {
			throw new IllegalArgumentException("password cannot be empty");
		}

		this.isEncrypted = true;
		this.saltBytes = salt;
		this.password = password;

		fileImageReaderBuilder.encryptedWithPassword(salt, password);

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

		this.isEncrypted = true;
		this.saltBytes = salt;
		this.keyBytes = key;

		fileImageReaderBuilder.encryptedWithKey(salt, key);

		return this;
	}

	@Override
	public IImageReaderBuilder useCompression() {
		this.isCompressed = true;

		fileImageReaderBuilder.useCompression();

		return this;
	}

	@Override
	public IImageReaderBuilder withIndex(Index index) {
		this.index = index;

		fileImageReaderBuilder.withIndex(index);

		return this;
	}

	public abstract InputRollingPolicy createInputRollingPolicy(
			ImageFileInfo imageFileInfo);

	public abstract InputRollingPolicy createRangedInputRollingPolicy(
			ImageFileInfo imageFileInfo, long posStart, Long posEnd);

	/**
	 * Checked only by buildForContent and buildForImageHeader, whose ranges depend on positions
	 * held in the index.
	 */
	private void preConditions() {
		if (index == null) {
			throw new IllegalStateException("Must specify with an index");
		}

		if (index.getVersion() < 2) {
			throw new IllegalStateException(
					"RangedGetImageReaderBuilder only supports index version 2 or above");
		}
	}

	private InputStreamWithPosition createStream(ImageFileInfo imageFileInfo,
			long posStart, Long posEnd) throws IOException {
		// The subclass decides how the inclusive start and end, or an absent end, are turned into
		// remote requests.
		InputRollingPolicy policy = createRangedInputRollingPolicy(imageFileInfo,
				posStart, posEnd);

		return new RollingInputStream(policy);
	}

	private IImageReader createStreamImageReader(
			InputStreamWithPosition fileInputStream, boolean isCompressed,
			boolean isEncrypted) throws IOException {
		// Rejects a version 1 index whenever compression or encryption is requested.
		if (index.getVersion() == 1 && (isCompressed || isEncrypted)) {
			throw new IllegalStateException(
					"Compression & Encryption cannot be used with a version 1 index");
		}

		ImageFileInputStreamBuilder inputBuilder = new ImageFileInputStreamBuilder(
				fileInputStream);

		try {
			inputBuilder.useCompression(isCompressed);

			if (isEncrypted) {
				// A password takes precedence; the key is used only when no password was set, so
				// if both encryptedWith methods were called, the password wins.
				if (password != null) {
					inputBuilder.encryptWithPassword(saltBytes, password);
				} else {
					inputBuilder.encryptWithKey(saltBytes, keyBytes);
				}
			}

			return new FileStreamImageReader(inputBuilder.build());
		} catch (GeneralSecurityException e) {
			throw new IOException("Error setting up encryption on the Image File");
		}
	}
}
