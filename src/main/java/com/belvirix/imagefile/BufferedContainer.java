/*
 * Holds named, typed properties in one of two fixed modes chosen by the constructor. In write
 * mode, AddProperty serialises each property through ContainerWriter into an in-memory buffer and
 * counts it, and write emits the header, the count and that buffer. In read mode, the container
 * starts from an already-read header and Read parses header.entrySize bytes into a map that
 * GetProperty and getProperties expose. AddProperty in read mode and GetProperty in write mode
 * throw IllegalStateException.
 */
package com.belvirix.imagefile;

import com.belvirix.backup.index.Category;
import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.imagefile.storage.IImageWriter;
import com.belvirix.imagefile.storage.IStorable;
import com.belvirix.imagefile.storage.StreamImageReader;
import com.belvirix.imagefile.storage.StreamImageWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BufferedContainer extends ContainerBase implements IStorable, IValidatable {	

	/**
	 * Filled only by Read; it is null in write mode and before Read.
	 */
	private HashMap<String, PropertyValue> properties;
	
	/**
	 * This stream, its writer and containerWriter exist only in write mode, so write,
	 * getBufferLength and getBuffer need a write-mode container.
	 */
	private ByteArrayOutputStream bufferedStream;
	private StreamImageWriter imageFileWriter;
	
	private boolean writeable;
	
	private ContainerWriter containerWriter;

	/**
	 * Incremented by AddProperty in write mode and loaded from the stream by Read in read mode.
	 */
	private int propertyCount = 0;
	
	/**
	 * Write mode: the header comes from the current factory via the superclass.
	 */
	public BufferedContainer(Category category, EntryType entryType) {
		super(category, entryType);
		
		bufferedStream = new ByteArrayOutputStream();
		imageFileWriter = new StreamImageWriter(bufferedStream);
		
		writeable = true;
		
		containerWriter = new ContainerWriter(imageFileWriter);		
	}
	
	/**
	 * Read mode: this header's entrySize later decides how many bytes Read consumes.
	 */
	public BufferedContainer(EntryHeader header) {
		setHeader(header);
		
		writeable = false;
	}	
	
	/**
	 * The count is incremented before the write, so if containerWriter throws, the count still
	 * includes the failed property.
	 */
	public void AddProperty(String name, boolean value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}

	public void AddProperty(String name, byte value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}

	public void AddProperty(String name, short value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}

	public void AddProperty(String name, int value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}

	public void AddProperty(String name, long value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}

	public void AddProperty(String name, String value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}

	public void AddProperty(String name, byte[] value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}

	public void AddProperty(String name, PropertyValue value) throws IOException {
		if(writeable) {
			propertyCount++;
			containerWriter.AddProperty(name, value);
			return;
		}
		
		throw new IllegalStateException("Container not writeable");
	}
	
	/**
	 * Needs Read to have run first; a name that is not present returns null.
	 */
	public PropertyValue GetProperty(String name) {
		if(!writeable) {
			return properties.get(name);
		}
		
		throw new IllegalStateException("Container not readable");
	}
	
	public int getNumberOfProperties() {
		return propertyCount;
	}

	/**
	 * Returns the map held by this container, which is null before Read.
	 */
	public Map<String, PropertyValue> getProperties() {
		return properties;
	}

	/**
	 * Reading the whole entry into memory first keeps property parsing within this entry's bytes.
	 */
	public void Read(IImageReader reader) throws ImageFileFormatException, IOException {
		
		long entrySize = getHeader().getEntrySize();
		// Arrays are indexed by int, so sizes beyond Integer.MAX_VALUE cannot be buffered.
		if(entrySize < 0 || entrySize > Integer.MAX_VALUE) {
			throw new ImageFileFormatException("Invalid container size");
		}
		
		int containerLength = (int) entrySize;
		
		byte[] containerData = reader.readBytes(containerLength);
		ByteArrayInputStream memStream = new ByteArrayInputStream(containerData);
		StreamImageReader bufferedFileReader = new StreamImageReader(memStream);
		
		int numberOfProps = bufferedFileReader.readInt32();
		// Each property needs at least its type byte, so with 20 data bytes, at most 16 properties
		// fit after the 4-byte count.
		if(numberOfProps < 0 || numberOfProps > containerData.length - 4) {
			throw new ImageFileFormatException("Invalid number of properties");
		}
		propertyCount = numberOfProps;		
		
		// A repeated name overwrites the earlier value, so the map may hold fewer entries than
		// propertyCount.
		properties = new HashMap<String, PropertyValue>(numberOfProps);
		
		ContainerReader containerReader = new ContainerReader(bufferedFileReader);
		
		for(int i=0; i<numberOfProps; ++i) {
			Property property = containerReader.readProperty();
			properties.put(property.getName(), property.getValue());
		}
	}

	public void write(IImageWriter writer) throws ImageFileFormatException, IOException {
		
		bufferedStream.flush();
				
		// For example, 30 buffered bytes give an entry size of 34, which is exactly what Read
		// consumes: the count followed by the properties.
		byte[] buf = bufferedStream.toByteArray();
		
		// Included length of number of properties (int32)				
		getHeader().setEntrySize(buf.length + 4);
		
		// Write the header
		getHeader().write(writer);
		
		// Write how many properties we are going to write to the image
		writer.writeInt32(propertyCount);
		
		// Write the buffer
		writer.write(buf, 0, buf.length);
	}

	/**
	 * Only the header is checked, not the buffered properties.
	 */
	@Override
	public void Validate() throws ImageFileFormatException {
		getHeader().Validate();
	}
	
	/**
	 * Gets the number of bytes in the container.
	 * 
	 * @return Returns the number of bytes in the container
	 */
	public int getBufferLength() {
		// Counts only the buffered property bytes, without the header or the 4-byte count.
		return bufferedStream.size();
	}

	/**
	 * Returns the current contents of the buffered container.
	 * 
	 * @return Returns the current contents of the buffer
	 */
	public byte[] getBuffer() {
		// toByteArray returns a new array, so changing it does not affect the buffer.
		return bufferedStream.toByteArray();
	}
}
