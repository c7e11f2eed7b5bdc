package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.IStorable;
import com.belvirix.diagnostic.BinTools;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Fixed-size header written before each entry: identifier, platform, version, size, category,
 * type.
 */
public class EntryHeader implements IStorable, IValidatable {
	/**
	 * Every header must begin with these four bytes, and validate() rejects any other start.
	 */
	public static final byte[] headerIdentifier = {0x53,0x42,(byte) 0xF7,0x40};

	private byte[] entryIdentifier ;

	private short entryVersion;

	private byte platformIdentifier; // Represents the platform

	private long entrySize; // Contains the size of the length of the block.

	private int entryCategory; // Contains the category for the block.

	private int entryType; // Contains the entry type for the block.
	
	private static Logger logger = Logger.getLogger(EntryHeader.class.getName());

	/**
	 * Create an entry with definitions.
	 * 
	 * @param entryId
	 *            The identifier
	 * @param entryVersion
	 *            The version of the entry.
	 * @param platformIdentifier
	 *            The Platform this entry was written from.
	 */
	public EntryHeader(byte[] entryId, short entryVersion,
			byte platformIdentifier) {
		// The identifier array is kept as passed, not copied.
		this.entryIdentifier = entryId;
		this.entryVersion = entryVersion;
		this.platformIdentifier = platformIdentifier;
		this.entrySize = 0; // Default.
		this.entryCategory = 0; // Default.
		this.entryType = 0; // Default.
	}

	/**
	 * Create an entry with predefined values
	 * 
	 * @param entryIdentifier
	 *            The identifier for the entry.
	 * @param entryVersion
	 *            The version of the entry.
	 * @param platformIdentifier
	 *            The identifier for the platform that wrote this entry.
	 */
	public EntryHeader(byte[] entryIdentifier, short entryVersion,
			PlatformIdentifier platformIdentifier) {
		this(entryIdentifier, entryVersion, platformIdentifier.getValue());
	}

	/**
	 * Create a blank header for reading.
	 */
	public EntryHeader() {

	}

	/**
	 * Implements the read method for an IStorable Entry.
	 * 
	 * @param reader
	 *            A reader on the backup file.
	 */
	@Override
	public void read(IImageReader reader) throws ImageFileFormatException, IOException {
		// The field order here must match write() and size(). The platform byte comes before the
		// version, unlike the constructor parameters.
		entryIdentifier = reader.readBytes(headerIdentifier.length);
		platformIdentifier = reader.readByte();
		entryVersion = reader.readInt16();
		entrySize = reader.readInt64();
		entryCategory = reader.readInt32();
		entryType = reader.readInt32();

		// A header returned from read() always has the right identifier, a known platform and a
		// non-negative size.
		validate();
	}

	/**
	 * Implements the write method for an IStorable Entry.
	 */
	@Override
	public void write(IImageWriter writer) throws ImageFileFormatException, IOException {
		// Validating first means nothing reaches the writer for a header that fails the checks.
		validate();
		writer
				.writeBytes(entryIdentifier)
				.writeByte(platformIdentifier)
				.writeInt16(entryVersion)
				.writeInt64(entrySize)
				.writeInt32(entryCategory)
				.writeInt32(entryType);
	}

	/**
	 * Validate the entry.
	 */
	@Override
	public void validate() throws ImageFileFormatException {
		if(!validateEntryIdentifier(entryIdentifier)) {
			logger.severe("Expected " + BinTools.bin2hex(headerIdentifier)+ " found " + BinTools.bin2hex(entryIdentifier));
			throw new ImageFileFormatException("Invalid Entry Identifier");
		}

		if (!PlatformIdentifier.validIdentfier(platformIdentifier))
			throw new ImageFileFormatException(
					"Not a valid Platform Identifier");
		// The size is a signed 64-bit value on disk, and negative values are rejected.
		if (entrySize < 0)
			throw new ImageFileFormatException("Invalid Entry Size");
	}
	
	public static  boolean validateEntryIdentifier(byte[] entryIdentifier){
		// Only the first four bytes are compared. An array shorter than four throws
		// ArrayIndexOutOfBoundsException.
		for(int index = 0; index < headerIdentifier.length; index++){
			if(entryIdentifier[index] != headerIdentifier[index]){
				return false;
			}
		}
		return true;
	}
	
	public static int size(){
		// 4 + 1 + 2 + 8 + 4 + 4 = 23 bytes. This must change together with read() and write().
		return headerIdentifier.length + 1 + 2 + 8 + 4 + 4;
	}

	public void setEntryIdentifier(byte[] value) {
		this.entryIdentifier = value;
	}

	public byte[] getEntryIdentifier() {
		return entryIdentifier;
	}

	public void setPlatformIdentifier(byte value) {
		this.platformIdentifier = value;
	}

	public byte getPlatformIdentifier() {
		return platformIdentifier;
	}

	public void setEntryVersion(short value) {
		this.entryVersion = value;
	}

	public short getEntryVersion() {
		return entryVersion;
	}

	public void setEntrySize(long value) {
		this.entrySize = value;
	}

	public long getEntrySize() {
		return entrySize;
	}

	public void setCategory(int value) {
		this.entryCategory = value;
	}

	public int getCategory() {
		return entryCategory;
	}

	public void setEntryType(int value) {
		this.entryType = value;
	}

	public int getEntryType() {
		return entryType;
	}
}
