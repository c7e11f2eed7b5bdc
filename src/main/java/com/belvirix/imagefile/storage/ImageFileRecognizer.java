package com.belvirix.imagefile.storage;

import com.belvirix.backup.engine.IndexFileImageReaderBuilder;
import com.belvirix.backup.index.Index;
import com.belvirix.imagefile.EntryHeader;
import com.belvirix.imagefile.ImageFileFormatException;
import com.belvirix.imagefile.ImageFlags;
import com.belvirix.imagefile.PlatformIdentifier;
import com.belvirix.io.WindowedFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class to allow the caller to determine the
 * type of image file without knowing the password
 */
public class ImageFileRecognizer {
	
	private static Logger logger = Logger.getLogger(ImageFileRecognizer.class.getName());
	
	private final String fileName;
	
	/**
	 * Create a new Image Recognizer
	 * @param fileName the filename
	 * @throws IOException
	 * @throws ImageFileFormatException
	 */
	public ImageFileRecognizer(String fileName) throws IOException, ImageFileFormatException{
		this.fileName = fileName;
		
		// Starts out invalid. If the identifier does not match, imageHeader stays null, getIsValid
		// returns false and every other getter throws.
		imageFlag = 0;
		imageHeader = null;
		
		File backupFile = new File(fileName);
		
		FileInputStream fileInputStream = new FileInputStream(backupFile);
		try{
		
		// Reads only the first 4 bytes to test the entry identifier. The result decides whether
		// the header is parsed at all.
		boolean canReadEntryHeader = readAndValidateEntryIdentifier(fileInputStream, null);
		// Rewind to 0 so that EntryHeader.Read sees the identifier bytes again. Without this, the
		// header would be parsed 4 bytes late.
		fileInputStream.getChannel().position(0);

		if(canReadEntryHeader){
			StreamImageReader imageReader = new StreamImageReader(fileInputStream);
			
			imageHeader = new EntryHeader();
			imageHeader.Read(imageReader);

			// The flags int comes straight after the header and is read big-endian.
			imageFlag = imageReader.readInt32();
		}
		}finally{
			fileInputStream.close();
		}
	}
	
	/**
	 * Ensures that a password is correct
	 * @param salt the encryption salt to use
	 * @param password the password to use
	 * @return true if the password is correct and the file can be opened
	 * @throws ImageFileFormatException
	 * @throws IOException
	 * @throws GeneralSecurityException 
	 */
	public boolean checkPassword(byte[] salt, String password) throws ImageFileFormatException, IOException, GeneralSecurityException{
		this.ensureValid();

		IndexFileImageReaderBuilder indexReaderBuilder = new IndexFileImageReaderBuilder(this.fileName);
		
		Index index = new Index();

		IImageReader reader = indexReaderBuilder.buildForContent();
		try{
			index.ReadPositions(reader);
		}finally{
			reader.close();
		}
		
		File backupFile = new File(this.fileName);
		
		// The window ends where uncompressible content starts. When there is none, it ends at the
		// index, so only the compressible content is decoded.
		long uncompressibleContentPosition;
		if(index.hasUncompressibleContent()){
			uncompressibleContentPosition = index.getUncompressibleContentPosition();
		}else{
			uncompressibleContentPosition = index.getIndexPosition();
		}
		
		logger.finest("checkPassword opening window from " + index.getCompressibleContentPosition() + "->" + uncompressibleContentPosition);
		InputStream fileInputStream = new WindowedFileInputStream(backupFile, index.getCompressibleContentPosition(), uncompressibleContentPosition);
		try{

		ImageFileInputStreamBuilder inputStreamBuilder = new ImageFileInputStreamBuilder(fileInputStream);
		inputStreamBuilder.encryptWith(salt, password);
		// Decoding has to mirror how the file was written, so the header's compression flag is
		// applied here.
		inputStreamBuilder.useCompression(this.getIsCompressed());

		// The password counts as correct only if the decrypted, and if needed decompressed, stream
		// starts with a valid entry identifier. An IOException while reading gives false. Errors
		// raised while setting up decryption propagate as GeneralSecurityException.
		InputStream imageInputStream = inputStreamBuilder.build();
		try{
			return readAndValidateEntryIdentifier(imageInputStream, null);
		}finally{
			imageInputStream.close();
		}
		}finally{
			fileInputStream.close();
		}
	}

	/**
	 * Gets whether the file is encrypted
	 * @return true if the file is encrypted
	 * @throws ImageFileFormatException
	 */
	public boolean getIsEncrypted() throws ImageFileFormatException {
		this.ensureValid();
		
		return (imageFlag & ImageFlags.Encryption.getValue()) > 0;
	}

	/**
	 * Gets whether the file is compressed
	 * @return true if the file is compressed
	 * @throws ImageFileFormatException
	 */
	public boolean getIsCompressed() throws ImageFileFormatException {
		this.ensureValid();

        return (imageFlag & ImageFlags.Compression.getValue()) > 0;
	}

	/**
	 * Gets the platform identifier of this file
	 * @return the PlatformIdentifier
	 * @throws ImageFileFormatException
	 */
	public PlatformIdentifier getPlatformIdentifier() throws ImageFileFormatException {
		this.ensureValid();

        return PlatformIdentifier.fromOrdinal(imageHeader.getPlatformIdentifier());
	}
	
	/**
	 * Is this file valid for reading
	 * @return true if valid
	 */
	public boolean getIsValid(){
		return imageHeader != null;
	}
	
	private void ensureValid() throws ImageFileFormatException{
		if(!getIsValid()) throw new ImageFileFormatException("Image file cannot be read");
	}

	/**
	 * Uses a single read call, so a read that returns fewer than 4 bytes counts as no match. If
	 * identifier is non-null it must hold at least 4 bytes, and it receives the raw bytes.
	 */
	private static boolean readAndValidateEntryIdentifier(InputStream inputStream, byte[] identifier) throws IOException {
		byte[] headerIdentifier = new byte[4];

		int read = 0;
		try{
			read = inputStream.read(headerIdentifier, 0, 4);
		}catch(IOException exc){
			logger.log(Level.WARNING, "readAndValidateEntryIdentifier exception:", exc);
			return false;
		}

		if (read < 4) {
			return false;
		}

		if (identifier != null) {
			System.arraycopy(headerIdentifier, 0, identifier, 0, headerIdentifier.length);
		}

		return EntryHeader.ValidateEntryIdentifier(headerIdentifier);
	}

	private int imageFlag;
	private EntryHeader imageHeader;

	/**
	 * Gets the image header
	 * @return the image header
	 */
	public EntryHeader getHeader() {
		return imageHeader;
	}
}
