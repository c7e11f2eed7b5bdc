/*
 * Serializes typed name/value properties through an IImageWriter. Each typed AddProperty overload
 * first calls AddPropertyName to emit the UTF-8 name and the type byte, then writes the value in
 * that type's own encoding. The PropertyValue overload picks the matching typed overload from the
 * value's type. The name and type must always go out before the value, since the type byte tells a
 * reader how to decode what follows.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageWriter;

import java.io.IOException;

/**
 * Writes each property as its name and type byte, then its value. ContainerReader.readProperty
 * reads the same layout back.
 */
public class ContainerWriter {

	private final IImageWriter imageWriter;

	public ContainerWriter(IImageWriter imageFileWriter) {
		this.imageWriter = imageFileWriter;
	}

	public void AddProperty(String name, boolean value) throws IOException {
		AddPropertyName(name, ContainerValueType.BoolType);
		imageWriter.writeBoolean(value);
	}

	public void AddProperty(String name, byte value) throws IOException {
		AddPropertyName(name, ContainerValueType.ByteType);
		imageWriter.writeByte(value);		
	}

	public void AddProperty(String name, short value) throws IOException {
		AddPropertyName(name, ContainerValueType.Int16Type);
		imageWriter.writeInt16(value);		
	}

	public void AddProperty(String name, int value) throws IOException {
		AddPropertyName(name, ContainerValueType.Int32Type);
		imageWriter.writeInt32(value);		
	}

	public void AddProperty(String name, long value) throws IOException {
		AddPropertyName(name, ContainerValueType.Int64Type);
		imageWriter.writeInt64(value);
	}

	public void AddProperty(String name, String value) throws IOException {
		AddPropertyName(name, ContainerValueType.StringType);
		imageWriter.writeUTF8String(value);
	}

	public void AddProperty(String name, byte[] value) throws IOException {
		AddPropertyName(name, ContainerValueType.BinType);

		// A null array is written as length 0, so on disk it cannot be told apart from an empty
		// array.
		if(value == null) {
			imageWriter.writeInt32(0);
		} else {
			// The int32 length comes before the bytes so a reader knows how many to consume; for
			// example, a 3-byte array is written as 3 followed by those 3 bytes.
			imageWriter.writeInt32(value.length);		
			imageWriter.writeBytes(value);
		}
	}

	public void AddPropertyName(String name, ContainerValueType containerValueType) throws IOException {
		imageWriter.writeUTF8String(name);
		// Only the type's byte value is stored. The reader turns it back into a type with
		// ContainerValueType.fromOrdinal.
		imageWriter.writeByte(containerValueType.getValue());
	}

	/**
	 * Any ImageFileFormatException is rethrown as IllegalStateException with the original as its
	 * cause.
	 */
	public void AddProperty(String name, PropertyValue value) throws IOException {
		try {
			// A null value throws NullPointerException here, before anything is written.
			switch(value.getValueType()) {
			case BoolType:
				AddProperty(name, value.getBoolValue());
				break;
			case ByteType:
				AddProperty(name, value.getByteValue());
				break;
			case Int16Type:
				AddProperty(name, value.getInt16Value());
				break;
			case Int32Type:
				AddProperty(name, value.getInt32Value());
				break;
			case Int64Type:
				AddProperty(name, value.getInt64Value());
				break;
			case StringType:
				AddProperty(name, value.getStringValue());
				break;
			case BinType:
				AddProperty(name, value.getBinValue());
				break;
			default:
				// Nothing has been written when this throws, because the name is written only
				// inside the chosen typed overload.
				throw new IllegalStateException("Unknown property type");
			}
		} catch(ImageFileFormatException ife) {
			throw new IllegalStateException(ife.getMessage(), ife);
		}
	}
}
