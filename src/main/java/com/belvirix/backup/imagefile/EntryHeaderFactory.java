/*
 * Builds EntryHeader objects that carry the header identifier, a configured version and a platform
 * byte, and can optionally fill in category, entry type and entry version. A static shared factory
 * is created lazily by getCurrent and can be replaced with setEntryHeaderFactory. Each With*
 * method builds on the simpler one and then overwrites one more field.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.index.Category;

public class EntryHeaderFactory implements IEntryHeaderFactory {

	/**
	 * Shared default factory; it stays null until the first getCurrent or setEntryHeaderFactory
	 * call.
	 */
	private static IEntryHeaderFactory current = null;
	
	private short currentEntryHeaderVersion;
	private byte currentPlatformIdentifier;
	
	/**
	 * Creates a default with header version 1 and the Android platform identifier only if none is
	 * set. Setting null makes the next call create the default again.
	 */
	public static IEntryHeaderFactory getCurrent() {
		if(current == null) 
			current = new EntryHeaderFactory((short)1, PlatformIdentifier.PlatformAndroid.getValue());
		
		return current;
	}
	
	/**
	 * Affects every later getCurrent call, including header creation in ContainerBase and
	 * EndOfImageEntry.
	 */
	public static void setEntryHeaderFactory(IEntryHeaderFactory cur) {
		current = cur;
	}
	
	public EntryHeaderFactory(short currentEntryHeaderVersion,
			byte currentPlatformIdentifier) {
		this.currentEntryHeaderVersion = currentEntryHeaderVersion;
		this.currentPlatformIdentifier = currentPlatformIdentifier;
	}
	
	/**
	 * The configured header version becomes the entry version field, and size, category and type
	 * start at zero. Every header refers to the same static identifier array.
	 */
	public EntryHeader CreateHeader() {
		return new EntryHeader(EntryHeader.headerIdentifier, getCurrentEntryHeaderVersion(), getCurrentPlatformIdentifier());
	}
	
	public EntryHeader CreateHeaderWithType(Category category, EntryType entryType) {
		EntryHeader header = CreateHeader();
		header.setCategory(category.getValue());
		header.setEntryType(entryType.getValue());
		return header;
	}
	
	/**
	 * Replaces the version that CreateHeader put into the entry version field.
	 */
	public EntryHeader CreateHeaderWithTypeAndVersion(Category category, EntryType entryType, short ver) {
		EntryHeader header = CreateHeaderWithType(category, entryType);
		header.setEntryVersion(ver);
		return header;
	}	
	
	public EntryHeader CreateHeaderInternalWithType(EntryType entryType) {
		return CreateHeaderWithType(Category.Internal, entryType);
	}
	
	public EntryHeader CreateHeaderInternalWithTypeAndVersion(EntryType entryType, short version) {
		EntryHeader header = CreateHeaderWithType(Category.Internal, entryType);
		header.setEntryVersion(version);
		return header;				
	}
	
	public short getCurrentEntryHeaderVersion() {
		return currentEntryHeaderVersion;
	}
	
	public byte getCurrentPlatformIdentifier() {
		return currentPlatformIdentifier;
	}

}
