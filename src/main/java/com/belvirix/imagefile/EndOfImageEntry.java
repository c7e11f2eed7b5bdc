/*
 * Models the final entry of an image file: a bare EntryHeader of type EndOfImage with no body,
 * whose entrySize field holds the index size instead of a payload length. read seeks to the last
 * EntryHeader.size() bytes of the file and parses a header there. write builds an internal header
 * through the current factory and stamps indexSize into it.
 */
package com.belvirix.imagefile;

import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.imagefile.storage.IImageWriter;
import com.belvirix.imagefile.storage.StreamImageReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class EndOfImageEntry {
	
	/**
	 * Entry version written into the header; read does not check it.
	 */
	private static final short ENTRY_VERSION = 1;

	private static Logger logger = Logger.getLogger(EndOfImageEntry.class.getName());
	
	private EntryHeader endOfImageHeader = null;
	private long indexSize = 0;
	
	/**
	 * fileLength must be the real file length: with a 23-byte header and a 1000-byte file, the
	 * channel is moved to 977. The caller's stream is left just past the header.
	 */
	public static EndOfImageEntry read(FileInputStream fileInputStream, long fileLength) throws IOException, ImageFileFormatException {
		EndOfImageEntry entry = new EndOfImageEntry();
		
		IImageReader reader = new StreamImageReader(fileInputStream);
				
		logger.finest("position() for start of index "+(fileLength - EntryHeader.size()));
		fileInputStream.getChannel().position(fileLength - EntryHeader.size());
		logger.finest("After pos call now @ "+fileInputStream.getChannel().position());
		
		entry.endOfImageHeader = new EntryHeader();
		entry.endOfImageHeader.Read(reader);
		
		// Only the entry type is checked here; the header's own Read already validated identifier,
		// platform and size.
		if(entry.endOfImageHeader.getEntryType() != EntryType.EndOfImage.getValue()) {
			logger.severe("Expected EntryType.EndOfImage found "+entry.endOfImageHeader.getEntryType());
			throw new ImageFileFormatException("Last entry is not EndOfImage");
		}
		
		// The size field is read back as the index size.
		entry.indexSize = entry.endOfImageHeader.getEntrySize();
		
		return entry;
	}	
	
	/**
	 * Writes at the writer's current position; read can find it only if it is the last thing in
	 * the file.
	 */
	public void write(IImageWriter imageWriter) throws ImageFileFormatException, IOException {
		EntryHeader endImage = EntryHeaderFactory.getCurrent().CreateHeaderInternalWithTypeAndVersion(EntryType.EndOfImage, ENTRY_VERSION);		
		endImage.setEntrySize(indexSize);
		
		logger.finest("Writing end of EndOfImage @ pos "+imageWriter.position());
		endImage.write(imageWriter);
	}

	/**
	 * Null unless this entry came from read.
	 */
	public EntryHeader getEndOfImageHeader() {
		return endOfImageHeader;
	}
	
	public long getIndexSize() {
		return indexSize;
	}

	public void setIndexSize(long indexSize) {
		this.indexSize = indexSize;
	}
}
