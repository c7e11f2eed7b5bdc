package com.belvirix.backup.imagefile;

///
/// <summary>
/// This enumeration Defines the types that can be contained within a
/// Property.
/// </summary>
///
public enum ContainerValueType
{
	/**
	 * The stored byte is the ordinal, so existing constants must keep their order. New types go
	 * only at the end.
	 */
	BoolType,
	ByteType, 
	Int16Type, 
	Int32Type, 
	Int64Type, 
	StringType, 
	BinType; 
	
	public byte getValue()
	{
		return (byte)this.ordinal();
	}
	
	public static ContainerValueType fromOrdinal(int id) {
	    for (ContainerValueType e: values())
	    	if (e.getValue() == id) { return e; }
	    // An unknown id returns null rather than throwing.
	    return null;
	}

}
