package com.belvirix.imagefile;

import com.belvirix.backup.index.Category;
import com.belvirix.imagefile.storage.IImageWriter;
import com.belvirix.imagefile.storage.StreamImageReader;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

public class FileContainerBackup extends ContainerBase {
	private static Logger logger = Logger.getLogger(FileContainerBackup.class.getName());
	private final IFileContainerSource source;
	private final Category category;
	private final EntryType entryType;

	public FileContainerBackup(
			IFileContainerSource source, Category category, EntryType entryType) {
		this.source = source;
		this.category = category;
		this.entryType = entryType;
	}
	
	public void prepareBackup(IImageWriter writer) throws IOException, ImageFileFormatException {
		BufferedContainer propertyWriter = new BufferedContainer(category, entryType);
		
		// Add up all the non-data fields.
		Iterator<Property> iter = source.getProperties().iterator();
		while(iter.hasNext()) {
			Property prop = iter.next();
			propertyWriter.AddProperty(prop.getName(), prop.getValue());
		}

		byte[] dummy = new byte[] { 0 };
		propertyWriter.AddProperty(FileContainer.DATA, dummy);
		
		EntryHeader header = EntryHeaderFactory.getCurrent().CreateHeaderWithType(
				category, entryType);
		
		// The container consists of a 4 byte int indicating the number of properties 
		// followed by the serialized properties and then data bytes.
		long expectedSize = propertyWriter.getBufferLength() + source.getLength() + 4 - 1;
		
		logger.finest("Wrote entry header size " + expectedSize);
		header.setEntrySize(expectedSize);
		header.write(writer);
		
		writer.writeInt32(source.getProperties().size() + 1);
		
		ContainerWriter containerWriter = new ContainerWriter(writer);
		// Add up all the non-data fields.
		iter = source.getProperties().iterator();
		while(iter.hasNext()) {
			Property prop = iter.next();
			containerWriter.AddProperty(prop.getName(), prop.getValue());
		}
		
		// Write only the name and type of the FileContainer.DATA field; its length and bytes follow.
		containerWriter.AddPropertyName(FileContainer.DATA, ContainerValueType.BinType);
		
		// Now basically we roll our own length field.
		logger.fine("Writing int32 " + source.getLength() + " into DATA property data");
		writer.writeInt32(source.getLength());
	}

	protected void backupData(IImageWriter writer) throws IOException {
		// Go back and write the file to the stream
		StreamImageReader fileReader = new StreamImageReader(source.getStream());

		// Copy the file
		long bytesWritten = ImageCopy.copyBytes(fileReader, writer, source.getLength());
		
		logger.fine("Wrote " + bytesWritten + " bytes into DATA property data, pos now " + writer.position());
		if (bytesWritten != source.getLength()) {
			throw new IllegalStateException("Stream shorter than specified length");
		}
	}
	
	public void backup(IImageWriter writer) throws IOException, ImageFileFormatException {
		prepareBackup(writer);
		backupData(writer);
	}
}
