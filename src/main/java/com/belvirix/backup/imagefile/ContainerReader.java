/*
 * Reads named, typed properties from an image reader, where each property is a UTF-8 name, then a
 * one-byte type ordinal, then a value whose encoding depends on that type. readProperty decodes
 * one whole property. verifyPropertyName checks only the name and type. readVerfiedProperty
 * decodes a whole property and then checks it. All three consume bytes from the same reader, so
 * they must be called in the order the properties were written. Name or type mismatches are logged
 * and raised as ImageFileFormatException.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;

import java.io.IOException;
import java.util.logging.Logger;

public class ContainerReader {

	private static Logger logger = Logger.getLogger(ContainerReader.class.getName());

	/**
	 * Every read advances this reader, so the position is shared by all methods here.
	 */
	private IImageReader imageReader;

	public ContainerReader(IImageReader imageReader) {
		this.imageReader = imageReader;
	}

	/**
	 * Reads the name and type byte but leaves the value unread, so the caller must read the value
	 * next with the matching reader call or later reads will be misaligned.
	 */
	public void verifyPropertyName(String expectedName, ContainerValueType expectedType) throws ImageFileFormatException, IOException {
		String name = imageReader.readUTF8String();

		if (!name.equals(expectedName)) {
			logger.severe("Expected property "+expectedName+" found "+name);
			throw new ImageFileFormatException("Unexpected parameter name");
		}

		// fromOrdinal returns null for an unknown byte, which then fails the comparison below like
		// any other wrong type.
		ContainerValueType type = ContainerValueType.fromOrdinal(imageReader.readByte());

		if (type != expectedType) {
			logger.severe("Expected property type "+expectedType+" found "+type);
			throw new ImageFileFormatException("Unexpected parameter type");
		}
	}

	/**
	 * Decodes one property by reading the name, then the type byte, then exactly the bytes that
	 * type needs.
	 */
	public Property readProperty() throws ImageFileFormatException, IOException {
		Property property = new Property();
		property.setName(imageReader.readUTF8String());

		ContainerValueType type = ContainerValueType.fromOrdinal(imageReader.readByte());

		PropertyValue propertyValue;

		// Checked before the switch because switching on a null enum throws NullPointerException.
		if (type == null) {
			throw new ImageFileFormatException("Unknown property type");
		}

		switch(type) {
		case BoolType:
			propertyValue = new PropertyValue(imageReader.readBoolean());
			break;
		case ByteType:
			propertyValue = new PropertyValue(imageReader.readByte());
			break;
		case Int16Type:
			propertyValue = new PropertyValue(imageReader.readInt16());
			break;
		case Int32Type:
			propertyValue = new PropertyValue(imageReader.readInt32());
			break;
		case Int64Type:
			propertyValue = new PropertyValue(imageReader.readInt64());
			break;
		case StringType:
			propertyValue = new PropertyValue(imageReader.readUTF8String());
			break;
		case BinType:
			// Binary values carry an int32 length prefix, so a length of 3 reads 3 more bytes; a
			// negative length is rejected before any bytes are read.
			int length = imageReader.readInt32();
			if (length < 0) {
				throw new ImageFileFormatException("Invalid binary property length");
			}
			propertyValue = new PropertyValue(imageReader.readBytes(length));
			break;
		// All seven current enum constants are handled above, so this branch is reached only if
		// the enum gains a constant.
		default:
			throw new ImageFileFormatException("Unknown property type");
		}

		property.setValue(propertyValue);
		return property;
	}

	/**
	 * The full property, value included, is consumed before checking, so on a mismatch the reader
	 * has already moved past it.
	 */
	public Property readVerfiedProperty(String expectedName, ContainerValueType expectedType) throws ImageFileFormatException, IOException {
		Property prop = readProperty();

		if(!prop.getName().equals(expectedName)) {
			logger.severe("Expected property "+expectedName+" found "+prop.getName());
			throw new ImageFileFormatException("Unexpected parameter name");
		}

		if(prop.getValue().getValueType() != expectedType) {
			logger.severe("Expected property type "+expectedType+" found "+prop.getValue().getValueType());
			throw new ImageFileFormatException("Unexpected parameter type");
		}

		return prop;
	}

}
