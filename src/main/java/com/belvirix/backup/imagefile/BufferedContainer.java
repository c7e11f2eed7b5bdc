/*
 * Holds the named, typed properties of one image entry, in one of two modes chosen by the static
 * factories. In write mode each addProperty call records the value in a map and at once serializes
 * it through a ContainerWriter into an in-memory byte stream; write then emits the header with its
 * size set, the property count and those buffered bytes. In read mode nothing is held until read
 * rebuilds the map from an entry body with the same layout: an int32 count followed by that many
 * properties.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.IStorable;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;
import com.belvirix.backup.index.Category;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Provides a buffered version of the container writer.
/// </summary>
public class BufferedContainer extends ContainerBase implements IStorable,IValidatable
{
		
	/**
	 * True only for containers from the createForWrite factories; every addProperty overload
	 * checks it before touching the buffer.
	 */
	private boolean writeable;
	private HashMap<String, PropertyValue> properties;

	private ByteArrayOutputStream bufferedStream;
	private StreamImageWriter imageFileWriter;
	private ContainerWriter containerWriter;
	/**
	 * Counts addProperty calls, not distinct names: re-adding a name overwrites it in the map but
	 * serializes a second record and raises the count, so the written count matches the number of
	 * AddProperty calls.
	 */
	private int propertyCount;

	private BufferedContainer( EntryHeader entryHeader )
	{
		super( entryHeader );
	}

	private BufferedContainer(Category category, EntryType entryType, Short version)
	{
		super(category, entryType, version);
	}

	/**
	 * Must run before any addProperty; it creates the byte stream, the writer chain over it and
	 * the map, none of which exist in read mode.
	 */
	private void setWriteable()
	{
		// Create a new memory stream and buffered image file writer for
		// writing the container
		bufferedStream = new ByteArrayOutputStream();
		imageFileWriter = new StreamImageWriter( bufferedStream );
		writeable = true;
		containerWriter = new ContainerWriter( imageFileWriter );
		// Lets keep a copy of properties we are adding
		properties = new HashMap<String, PropertyValue>();
	}

	private void setReadOnly()
	{
		// A read-mode container reports zero properties until read sets the count from the data.
		propertyCount = 0;

		writeable = false;
	}

	public static BufferedContainer createForWrite(EntryHeader header)
	{
		BufferedContainer container = new BufferedContainer( header );
		container.setWriteable();
		return container;
	}
	
	public static BufferedContainer createForWrite(Category category, EntryType entryType)
	{
		// A null version leaves whatever version the header factory gave the new header (see
		// ContainerBase).
		BufferedContainer container = new BufferedContainer( category, entryType, null );
		container.setWriteable();
		return container;
	}
	
	public static BufferedContainer createForWriteWithVersion(Category category, EntryType entryType, Short version)
	{
		BufferedContainer container = new BufferedContainer( category, entryType, version );
		container.setWriteable();
		return container;
	}

	public static BufferedContainer createForRead(EntryHeader header)
	{
		BufferedContainer container = new BufferedContainer( header );
		container.setReadOnly();
		return container;
	}

	public void addProperty(String name, boolean value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");

		propertyCount ++;
		properties.put(name, new PropertyValue(value));
		containerWriter.AddProperty(name, value);
	}

	public void addProperty(String name, byte value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");
		propertyCount++;
		properties.put(name, new PropertyValue(value));
		containerWriter.AddProperty(name, value);
	}

	public void addProperty(String name, short value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");
		propertyCount++;
		properties.put(name, new PropertyValue(value));
		containerWriter.AddProperty(name, value);
	}

	public void addProperty(String name, int value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");
		propertyCount++;
		properties.put(name, new PropertyValue(value));
		containerWriter.AddProperty(name, value);
	}

	public void addProperty(String name, long value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");
		propertyCount++;
		properties.put(name, new PropertyValue(value));
		containerWriter.AddProperty(name, value);
	}

	public void addProperty(String name, String value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");
		propertyCount++;
		properties.put(name, new PropertyValue(value));
		containerWriter.AddProperty(name, value);
	}

	public void addProperty(String name, byte[] value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");
		propertyCount++;
		properties.put(name, new PropertyValue(value));
		containerWriter.AddProperty(name, value);
	}

	public void addProperty(String name, PropertyValue value) throws IOException
	{
		if (! writeable)
			throw new IllegalStateException("Container not writeable");
		propertyCount++;
		properties.put(name, value);
		containerWriter.AddProperty(name, value);
	}

	/**
	 * Get a property from the container.
	 */
	public PropertyValue getProperty(String name)
	{
		// Only a read-mode container whose map has not yet been filled by read is rejected;
		// otherwise the lookup goes to the map and returns null for an absent name.
		if( properties == null && writeable == false )
			throw new IllegalStateException("Cannot get properties before the container is read");
		
		return properties.get( name );
	}
	
	public boolean containsProperty( String name )
	{
		return properties.containsKey( name );
	}

	public int getNumberOfProperties()
	{
		return propertyCount;
	}

	public Map<String, PropertyValue> getProperties()
	{ 
		// Returns the live map, not a copy; ContainerPropertyWalker iterates it directly.
		return properties;
	}

	/**
	 * Implements the read method for an IStorable Entry.
	 * 
	 * @param reader
	 *            A reader on the backup file.
	 */
	@Override
	public void read(IImageReader reader) throws ImageFileFormatException, IOException
	{
		long entrySize = getHeader().getEntrySize();
		// The whole body is read into one array indexed by int, so sizes outside
		// 0..Integer.MAX_VALUE are rejected before any bytes are read.
		if (entrySize < 0 || entrySize > Integer.MAX_VALUE)
			throw new ImageFileFormatException("Invalid container size " + entrySize);
		int containerLength = (int) entrySize;
		byte[] containerData = reader.readBytes(containerLength);
		ByteArrayInputStream memStream = new ByteArrayInputStream( containerData );
		StreamImageReader bufferedFileReader = new StreamImageReader( memStream );
   		
		propertyCount = bufferedFileReader.readInt32();
		// A count larger than the body length is rejected before the map is sized, which bounds
		// the initial capacity by the data actually read.
		if (propertyCount < 0 || propertyCount > containerData.length)
			throw new ImageFileFormatException("Invalid property count " + propertyCount);
		properties = new HashMap<String, PropertyValue>( propertyCount );
		ContainerReader containerReader = new ContainerReader(bufferedFileReader);
		for( int i = 0; i < propertyCount; i++)
		{
			// Duplicate names in the data collapse to the last value in the map, while
			// propertyCount keeps the raw count.
			Property property = containerReader.readProperty();
			properties.put(property.getName(), property.getValue());
		}
	}
	/**
	 * Implements the write method for an IStorable Entry.
	 */
	@Override
	public void write(IImageWriter writer) throws ImageFileFormatException, IOException
	{
		bufferedStream.flush();
		byte[] buf = bufferedStream.toByteArray();
		// The size covers the 4-byte int32 count plus the buffered properties, e.g. 40 buffered
		// bytes give an entry size of 44; it must be set before the header is written because the
		// header carries it.
		getHeader().setEntrySize(buf.length + 4);
		getHeader().write(writer);
		writer.writeInt32(propertyCount);
		writer.write(buf, 0, buf.length);
	}
	/**
	 * Validate the entry.
	 */
	@Override
	public void validate() throws ImageFileFormatException
	{
		getHeader().validate();
	}
	
	public int getBufferLength()
	{
		// Length of the serialized properties alone, without the header and count that write adds.
		return bufferedStream.size();
	}
	
	public byte[] getBuffer( ) 
	{
		// toByteArray returns a fresh copy, so callers cannot alter the buffered bytes.
		return this.bufferedStream.toByteArray();
	}

}
