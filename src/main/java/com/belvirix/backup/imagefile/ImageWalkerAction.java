/*
 * Callbacks for ImageWalker, in this order: index, image header, then per entry a begin, a
 * container start, its properties and an end or else raw data, then an entry end. End of
 * compressible content falls between entries and end of content comes last.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

public interface ImageWalkerAction {
	void onIndexLoaded(Index index) throws ImageWalkerException;
	
	void onImageHeader(ImageEntryHeader imageHeader) throws ImageWalkerException;

	void onEndOfCompressibleContent() throws ImageWalkerException ;

	/**
	 * The returned ProcessingType picks stream or container handling for entries that have a body.
	 */
	ProcessingType onBeginEntry(EntryHeader header, Category entryCategory, EntryType entryType, long headerPosition) throws ImageWalkerException;
	
	void onStartContainer(int numberOfProperties) throws ImageWalkerException;
	
	void onContainerProperty(String key, PropertyValue value) throws ImageWalkerException;
	
	void onEndContainer() throws ImageWalkerException;
	
	void onData(EntryHeader header, IImageReader imageReader) throws ImageWalkerException;
	
	void onEndEntry() throws ImageWalkerException;

	void onEndOfContent() throws ImageWalkerException;
}
