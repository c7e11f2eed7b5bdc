/*
 * Lists the seven value kinds a stored column may hold.
 */
package com.belvirix.backup.content;

public enum ColumnType {
	BooleanType,
	ByteType,
	ShortType,
	IntType,
	LongType,
	StringType,
	ByteArrayType;
}
