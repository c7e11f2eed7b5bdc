/*
 * Holds one property value of a single type. Each constructor records the type tag and fills one
 * field; the others keep Java defaults. Each getter returns its field only when the tag matches
 * and otherwise throws ImageFileFormatException, so a caller must read with the type it stored.
 */
package com.belvirix.imagefile;

public class PropertyValue {
	/**
	 * Decides which getter succeeds; set by every constructor and by setStringValue.
	 */
	private ContainerValueType valueType;
	private boolean boolValue;
	private byte byteValue;
	private short int16Value;
	private int int32Value;
	private long int64Value;
	private String stringValue;
	private byte[] binValue;

	/**
	 * Java overload rules choose the type: an int argument such as a length picks Int32Type, and a
	 * literal like 5 needs a (short) or (byte) cast to become Int16Type or ByteType.
	 */
	public PropertyValue(boolean value) {
		this.valueType = ContainerValueType.BoolType;
		this.boolValue = value;
	}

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

	/**
	 * The array is kept by reference, so later changes by the caller show through getBinValue.
	 */
	public PropertyValue(byte[] value) {
		this.valueType = ContainerValueType.BinType;
		this.binValue = value;
	}

	public ContainerValueType getValueType() {
		return this.valueType;
	}
	
	public boolean getBoolValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.BoolType) {
			throw new ImageFileFormatException("Value was not of type boolean");
		}
		
		return this.boolValue;
	}
	
	public byte getByteValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.ByteType) {
			throw new ImageFileFormatException("Value was not of type byte");
		}
		
		return this.byteValue;
	}

	public short getInt16Value() throws ImageFileFormatException {
		if (valueType != ContainerValueType.Int16Type) {
			throw new ImageFileFormatException("Value was not of type Int16");
		}
		
		return this.int16Value;
	}

	public int getInt32Value() throws ImageFileFormatException {
		if (valueType != ContainerValueType.Int32Type) {
			throw new ImageFileFormatException("Value was not of type Int32");
		}
		
		return this.int32Value;
	}
	
	public long getInt64Value() throws ImageFileFormatException {
		if (valueType != ContainerValueType.Int64Type) {
			throw new ImageFileFormatException("Value was not of type Int64");
		}
		
		return this.int64Value;
	}
	
	public String getStringValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.StringType) {
			throw new ImageFileFormatException("Value was not of type String");
		}
		
		return this.stringValue;
	}
	
	/**
	 * Returns the same array reference that was stored, not a copy.
	 */
	public byte[] getBinValue() throws ImageFileFormatException {
		if (valueType != ContainerValueType.BinType) {
			throw new ImageFileFormatException("Value was not of type byte[]");
		}
		
		return this.binValue;
	}

	/**
	 * Switches the tag to StringType; any earlier non-string field keeps its value but no getter
	 * will return it.
	 */
	public void setStringValue(String value){
		this.valueType = ContainerValueType.StringType;
	    this.stringValue = value;
	}
}
