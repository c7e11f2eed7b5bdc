/*
 * Opens the first part of an image file and checks the 4-byte entry identifier at its start to
 * decide whether it is a readable image. If it is, the image entry header is read for flags,
 * platform, OS version and model. If the check fails the header stays null, and every accessor
 * that calls ensureValid throws ImageFileFormatException; getOS, getModel and getHeader skip that
 * check. checkPassword tests a password by locating the index from the file tail and checking that
 * decrypted content starts with a valid identifier.
 */
package com.belvirix.backup.location.filesystem;

import android.content.Context;

import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.ImageFlags;
import com.belvirix.backup.imagefile.PlatformIdentifier;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This task recognizes an image file based on the entry headers inside.
 */
public class ImageFileRecognizer {

	private static Logger logger = Logger.getLogger(ImageFileRecognizer.class.getName());

	private final ImageFileInfo imageFileInfo;

	private ImageEntryHeader imageHeader;

	/**
	 * Bit set of ImageFlags values from the header, possibly rewritten in the constructor; 0 when
	 * the header has no flags.
	 */
	private int imageFlag;

	public ImageFileRecognizer(Context context, ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {

		this.imageFileInfo = imageFileInfo;
		imageFlag = 0;
		imageHeader = null;

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(imageFileInfo.getLocalFileParts().get(0));

			boolean validImageFile = readAndValidateEntryIdentifier(fileInputStream, null);
			// The identifier check consumed 4 bytes, so the stream is rewound before the full
			// header is read.
			fileInputStream.getChannel().position(0);
			if (validImageFile) {
				// read the first header and set image flags
				StreamImageReader imageReader = new StreamImageReader(fileInputStream);
				imageHeader = new ImageEntryHeader();
				imageHeader.read(imageReader);

				if (imageHeader.hasImageFlags()) {
					imageFlag = imageHeader.getImageFlags();
				}

				// if this is an SEMC image file with entry version 2 that has password encryption
				// then we set it to have key instead
				if (context.getPackageName().equals("com.belvirix.backup.semc")) {
					// For this package, a version 2 header flagged for password encryption is
					// reported as key-encrypted. XOR clears the password bit, which is known to be
					// set, and OR sets the key bit.
					if (imageHeader.getImageEntryHeader().getEntryVersion() == 2) {
						if ((imageFlag & ImageFlags.EncryptionWithPassword.getValue()) > 0) {
							imageFlag ^= ImageFlags.EncryptionWithPassword.getValue();
							imageFlag |= ImageFlags.EncryptionWithKey.getValue();
						}
					}
				}
			}
		}
		finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
	}

	/**
	 * Uses a reader without spanning, so only the first part is read. The index reader is closed
	 * before the content reader is built from the positions it gave. If the first 4 bytes of
	 * content do not validate, the result is false.
	 */
	public boolean checkPassword(byte[] salt, String password) throws ImageFileFormatException, IOException, GeneralSecurityException {
		ensureValid();

		FileImageReaderBuilder readerBuilder = FileImageReaderBuilder.create();
		readerBuilder.encryptedWithPassword(salt, password);
		
		if (isCompressed()) {
			readerBuilder.useCompression();
		}
		
		Index index = new Index();
		IImageReader reader = readerBuilder.buildForIndex(imageFileInfo);
		try {
			index.readPositions(reader);
		}
		finally {
			reader.close();
		}
		
		readerBuilder.withIndex(index);
		IImageReader contentReader = readerBuilder.buildForContent(imageFileInfo);

		try {
			return readAndValidateEntryIdentifier(contentReader.getUnderlyingStream(), null);
		}
		finally {
			contentReader.close();
		}

	}

	public boolean isEncryptedWithPassword() throws ImageFileFormatException {
		ensureValid();
		return (imageFlag & ImageFlags.EncryptionWithPassword.getValue()) > 0;
	}

	public boolean isEncryptedWithKey() throws ImageFileFormatException {
		ensureValid();
		return (imageFlag & ImageFlags.EncryptionWithKey.getValue()) > 0;
	}

	public boolean isCompressed() throws ImageFileFormatException {
		ensureValid();
		return (imageFlag & ImageFlags.Compression.getValue()) > 0;
	}

	public PlatformIdentifier getPlatformIdentifier() throws ImageFileFormatException {
		ensureValid();
		return PlatformIdentifier.fromOrdinal(imageHeader.getImageEntryHeader().getPlatformIdentifier());
	}

	public String getOS() {
		return imageHeader.getImageMetaData().getOsVersion();
	}

	public String getModel() {
		return imageHeader.getImageMetaData().getModel();
	}

	public boolean isValid() {
		return imageHeader != null;
	}

	public void ensureValid() throws ImageFileFormatException {
		if (!isValid()) {
			throw new ImageFileFormatException("Image file cannot be read");
		}
	}

	/**
	 * Reads and validates that thie image file can be read
	 * by first reading the image entry identifier and validating
	 * it with EntryHeader.validateEntryIdentifier
	 * @param inputStream the stream to read from
	 * @param identifierBytes out parameter of the data that was read
	 * @return true if the entry identifier is valid
	 * @throws IOException
	 */
	private static boolean readAndValidateEntryIdentifier(InputStream inputStream, byte[] identifierBytes) throws IOException {

		boolean result = false;

		byte[] bytes = new byte[4];

		int bytesRead;
		try {
			// One read call may return fewer than 4 bytes, which counts as invalid; an I/O error
			// is logged and also gives false rather than being thrown.
			bytesRead = inputStream.read(bytes, 0, 4);
		} catch (IOException e) {
			logger.log(Level.WARNING, "readAndValidateEntryIdentifier exception:", e);
			return false;
		}

		if (bytesRead >= 4) {
			// When given, identifierBytes must hold at least 4 bytes; both callers here pass null.
			if (identifierBytes != null) {
                System.arraycopy(bytes, 0, identifierBytes, 0, bytes.length);
            }
            result = EntryHeader.validateEntryIdentifier(bytes);
		}
		
		return result;
	}

	public ImageEntryHeader getHeader() {
		return imageHeader;
	}

}
