/*
 * Encodes a fixed-size entry header with fields in this order: a four-byte identifier, a platform
 * byte, an int16 version, an int64 size, an int32 category and an int32 type. Read and write use
 * the same order, and both validate that the identifier matches, the platform is recognised and
 * the size is not negative. size() reports the byte count that EndOfImageEntry relies on to seek.
 */
package com.belvirix.imagefile;

import com.belvirix.diagnostic.BinTools;
import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.imagefile.storage.IImageWriter;
import com.belvirix.imagefile.storage.IStorable;

import java.io.IOException;
import java.util.logging.Logger;

public class EntryHeader implements IStorable, IValidatable {
	
	/**
	 * Its length also sets how many identifier bytes Read takes.
	 */
	public static final byte[] headerIdentifier = new byte[] {'S', 'B', (byte)0xf7, '@'};
	
	private static Logger logger = Logger.getLogger(EntryHeader.class.getName());
	
	private byte[] entryIdentifier;
	private short entryVersion;
	private byte platformIdentifier;
	private long entrySize;
	private int entryCategory;
	private int entryType;
	
	/**
	 * Size, category and type start at zero for callers to set.
	 */
	public EntryHeader(byte[] entryId, short entryVersion, byte platformIdentifier) {
		this.entryIdentifier = entryId;
		this.entryVersion = entryVersion;
		this.platformIdentifier = platformIdentifier;
		this.entrySize = 0;
		this.entryCategory = 0;
		this.entryType = 0;
	}
	
	public EntryHeader(byte[] entryId, short entryVersion, PlatformIdentifier platformIdentifier) {
		this(entryId, entryVersion, platformIdentifier.getValue());
	}

	/**
	 * Leaves the identifier null, so only Read should be called on it first; Validate would fail
	 * before then.
	 */
	public EntryHeader() {

	}

	/**
	 * Reads the platform byte before the version, matching write even though the constructor takes
	 * the version first.
	 */
	@Override
	public void Read(IImageReader reader) throws ImageFileFormatException, IOException {
		
		entryIdentifier = reader.readBytes(headerIdentifier.length);
		platformIdentifier = reader.readByte();		
		entryVersion = reader.readInt16();
		entrySize = reader.readInt64();
		entryCategory = reader.readInt32();
		entryType = reader.readInt32();
		
		// Validating right after reading rejects a bad header before any caller uses it.
		Validate();
	}
	
	@Override
	public void write(IImageWriter writer) throws ImageFileFormatException, IOException {
		
		// On a validation failure nothing is written.
		Validate();
		
		writer.writeBytes(entryIdentifier).writeByte(platformIdentifier).writeInt16(entryVersion).writeInt64(entrySize).writeInt32(entryCategory).writeInt32(entryType);
	}
	
	public void Validate() throws ImageFileFormatException {
		if(!ValidateEntryIdentifier(entryIdentifier)) { 
			logger.severe("Expected "+BinTools.bin2hex(EntryHeader.headerIdentifier)+" found "+BinTools.bin2hex(entryIdentifier));
			throw new ImageFileFormatException("Invalid Entry Identifier"); 
		}
		
		if(!PlatformIdentifier.validIdentfier(platformIdentifier)) {
			throw new ImageFileFormatException("Not a valid Platform Identifier");
		}
			
		if(entrySize < 0) { 
			throw new ImageFileFormatException("Invalid Entry Size"); 
		} 
	}
	
	/**
	 * Requires at least four bytes; any bytes beyond the identifier's length are not examined.
	 */
	public static boolean ValidateEntryIdentifier(byte[] entryIdentifier) {
		for(int index = 0; index < headerIdentifier.length; ++index) {
			if(entryIdentifier[index] != headerIdentifier[index])
				return false;
		}

		return true;
	}
	
	/**
	 * 4 + 1 + 2 + 8 + 4 + 4 = 23 bytes.
	 */
	public static int size() {
		// entryIdentifier
		// platformIdentifier
		// entryVersion
		// entrySize
		// entryCatergory
		// entryType
		return headerIdentifier.length + 1 + 2 + 8 + 4 + 4;
	}
	
	public void setEntryIdentifier(byte[] entryIdentifier) {
		this.entryIdentifier = entryIdentifier;
	}
	public byte[] getEntryIdentifier() {
		return entryIdentifier;
	}
	public void setPlatformIdentifier(byte platformIdentifier) {
		this.platformIdentifier = platformIdentifier;
	}
	public byte getPlatformIdentifier() {
		return platformIdentifier;
	}
	public void setEntryVersion(short entryVersion) {
		this.entryVersion = entryVersion;
	}
	public short getEntryVersion() {
		return entryVersion;
	}
	/**
	 * Not checked until Validate, Read or write.
	 */
	public void setEntrySize(long entrySize) {
		this.entrySize = entrySize;
	}
	public long getEntrySize() {
		return entrySize;
	}
	public void setCategory(int entryCategory) {
		this.entryCategory = entryCategory;
	}
	public int getCategory() {
		return entryCategory;
	}
	public void setEntryType(int entryType) {
		this.entryType = entryType;
	}
	public int getEntryType() {
		return entryType;
	}
}
