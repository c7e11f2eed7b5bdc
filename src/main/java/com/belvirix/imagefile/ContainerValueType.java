package com.belvirix.imagefile;

/**
 * Keeps track of what type of container value a property has.
 * If adding to this enum, ensure the ordinals are valid for
 * writing.
 */
public enum ContainerValueType {

	/**
	 * Each ordinal is the type byte stored in image files. New types go only at the end;
	 * reordering would misread existing images.
	 */
	BoolType,
    ByteType,
    Int16Type,
    Int32Type,
    Int64Type,
    StringType,
    BinType;
	
	public byte getValue() {
		return (byte)ordinal();
	}
	
	/**
	 * Returns null when no type has this ordinal.
	 */
	public static ContainerValueType fromOrdinal(int id) {
		ContainerValueType ret = null;

		for( ContainerValueType ct : values() ) {
			if( ct.getValue() == id ) {
				ret = ct;
				break;
			}
		}

		return ret;
	}
}
