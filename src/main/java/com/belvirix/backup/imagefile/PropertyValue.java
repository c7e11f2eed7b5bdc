/*
 * Holds a single container property value as a tagged union. Each constructor sets the
 * ContainerValueType tag and fills only the matching field, leaving the others at their defaults.
 * Each typed getter checks the tag and throws ImageFileFormatException on a mismatch, so a caller
 * must check getValueType first or already know the type. setStringValue is the only mutator.
 */
package com.belvirix.backup.imagefile;

public class PropertyValue {
	/**
	 * Decides which of the fields below is meaningful. It is set by every constructor and by
	 * setStringValue, and read by every getter.
	 */
	private ContainerValueType valueType;
	private boolean boolValue;
	private byte byteValue;
	private short int16Value;
	private int int32Value;
	private long int64Value;
	private String stringValue;
	private byte[] binValue;

	public PropertyValue(boolean value) {
		this.valueType = ContainerValueType.BoolType;
		this.boolValue = value;
	}

	/**
	 * Java picks the overload from the static type of the argument: new PropertyValue(5) chooses
	 * the int constructor and gives Int32Type. Getting ByteType needs an explicit (byte) cast.
	 */
	public PropertyValue(byte value) {
		this.valueType = ContainerValueType.ByteType;
		this.byteValue = value;
	}

	public PropertyValue(short value) {
		this.valueType = ContainerValueType.Int16Type;
		this.int16Value = value;
	}

	public PropertyValue(int value) {
		this.valueType = ContainerValueType.Int32Type;
		this.int32Value = value;
	}

	public PropertyValue(long value) {
		this.valueType = ContainerValueType.Int64Type;
		this.int64Value = value;
	}

	public PropertyValue(String value) {
		this.valueType = ContainerValueType.StringType;
		this.stringValue = value;
	}

	public PropertyValue(byte[] value) {
		this.valueType = ContainerValueType.BinType;
		this.binValue = value;
	}

	public ContainerValueType getValueType() {
		return valueType;
	}

	/**
	 * No conversion between types is done: a value built from (byte) 5 makes getInt32Value throw
	 * instead of returning 5. The same rule holds for every getter below.
	 */
	public boolean getBoolValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.BoolType) {
			throw new ImageFileFormatException("Value was not of type boolean");
		}
		return boolValue;
	}

	public byte getByteValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.ByteType) {
			throw new ImageFileFormatException("Value was not of type byte");
		}
		return byteValue;
	}

	public short getInt16Value() throws ImageFileFormatException {
		if (valueType != ContainerValueType.Int16Type) {
			throw new ImageFileFormatException("Value was not of type Int16");
		}
		return int16Value;
	}

	public int getInt32Value() throws ImageFileFormatException {
		if (valueType != ContainerValueType.Int32Type) {
			throw new ImageFileFormatException("Value was not of type Int32");
		}
		return int32Value;
	}

	public long getInt64Value() throws ImageFileFormatException {
		if (valueType != ContainerValueType.Int64Type) {
			throw new ImageFileFormatException("Value was not of type Int64");
		}
		return int64Value;
	}

	public String getStringValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.StringType) {
			throw new ImageFileFormatException("Value was not of type String");
		}
		return stringValue;
	}

	public byte[] getBinValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.BinType) {
			throw new ImageFileFormatException("Value was not of type byte[]");
		}
		return binValue;
	}

	/**
	 * Retags the value as StringType whatever it held before. The old typed field keeps its
	 * contents but can no longer be reached through any getter.
	 */
	public void setStringValue(String value) {
		this.valueType = ContainerValueType.StringType;
		this.stringValue = value;
	}

}
