/*
 * Writes one file entry to an image: a header whose size is computed in advance, the source's
 * properties, then a DATA property whose bytes are streamed from the source. prepareBackup writes
 * everything up to and including the DATA length, and backupData then appends exactly
 * source.getLength() bytes, so the two must run back to back on one writer, as backup does. The
 * size is measured by building the properties in a BufferedContainer with a one-byte DATA
 * placeholder, so the file contents are never buffered.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.backup.index.Category;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

public class FileContainerBackup extends ContainerBase {
	private static Logger logger = 
		Logger.getLogger(FileContainerBackup.class.getName());

	private final IFileContainerSource source;
	private final Category category;
	private final EntryType entryType;
	private final Short version;
	
	public FileContainerBackup(final IFileContainerSource source,
			final Category category,
			final EntryType entryType) {
		this(source, category, entryType, null);
	}
	
	public FileContainerBackup(final IFileContainerSource source,
			final Category category,
			final EntryType entryType,
			final Short version) {
		this.source = source;
		this.category = category;
		this.entryType = entryType;
		this.version = version;
	}

	public void prepareBackup(IImageWriter writer) 
				throws IOException, ImageFileFormatException  {
		BufferedContainer propertyWriter = BufferedContainer.createForWrite(category, entryType);
		
		// The data property must be the last one, so add all the properties with dummy data now
		Iterator<Property> iter = source.getProperties().iterator();
		while(iter.hasNext()) {
			Property prop = iter.next();
			propertyWriter.addProperty(prop.getName(),prop.getValue());
		}
		
		byte[] dummy = {0};
		propertyWriter.addProperty(FileContainer.DATA, dummy);
		EntryHeader header = EntryHeaderFactory.getCurrent().CreateHeaderWithType(category, entryType);
		if(version != null) {
			header.setEntryVersion(version);
		}
		
		// Example: a buffer of 120 bytes (including the one-byte placeholder) and a 1000-byte
		// source give 120 + 1000 + 4 - 1 = 1123.
		long expectedSize = propertyWriter.getBufferLength() 
		                        + source.getLength()
								// Adding the byte we use to write a single null byte 4 bytes in length to the header
		                        + 4
		                        - 1; // Minus 1 to remove dummy byte
		
		logger.finest("Wrote entry header size " + expectedSize);
		header.setEntrySize(expectedSize);
		header.write(writer);
		
		// Write the number of properties
		writer.writeInt32(source.getProperties().size()+1);
		ContainerWriter containerWriter = new ContainerWriter(writer);
		
		// Write the properties
		iter = source.getProperties().iterator();
		while(iter.hasNext()) {
			Property prop = iter.next();
			containerWriter.AddProperty(prop.getName(),prop.getValue());
		}
		
		containerWriter.AddPropertyName(FileContainer.DATA,ContainerValueType.BinType);
		
		logger.fine("Writing int32 " + source.getLength() + " into DATA property data");
		writer.writeInt32(source.getLength());		
	}

	protected void backupData(IImageWriter writer) throws IOException {
		try {
			StreamImageReader fileReader = new StreamImageReader(source.getStream());
			
			// Copies at most getLength() bytes, so a longer stream is cut off while a shorter one
			// is caught below.
			long bytesWritten = ImageCopy.copyBytes(fileReader, writer, source.getLength());
			
			logger.fine("Wrote " + bytesWritten + " bytes into DATA property data, pos now " + writer.position());
			
			if(bytesWritten != source.getLength()) { 
				throw new IllegalStateException("Stream shorter than specified length"); 
			}
		} finally {
			// The source is closed on success and on every failure, including a short stream.
			source.close();
		}
	}

	public void backup(IImageWriter writer) throws IOException, ImageFileFormatException {
		prepareBackup(writer);
		backupData(writer);
	}
}
