/*
 * Receives rows from ContentWalker.Walk in a fixed order: NewRow, then one NewData per column
 * typed by the column selector, then EndRow. The context object given to Walk reaches every call
 * unchanged. Any exception thrown here ends the walk.
 */
package com.belvirix.content;

/**
 * Called by ContentWalker
 */
public interface OnWalkListener {
	void NewRow(Object context) throws Exception;
	
	void EndRow(Object context) throws Exception;	
	
	void NewData(Object context, String columnName, String columnValue) throws Exception;
	void NewData(Object context, String columnName, short columnValue) throws Exception;
	void NewData(Object context, String columnName, boolean columnValue) throws Exception;
	void NewData(Object context, String columnName, byte columnValue) throws Exception;
	void NewData(Object context, String columnName, int columnValue) throws Exception;
	void NewData(Object context, String columnName, long columnValue) throws Exception;
	void NewData(Object context, String columnName, byte[] columnValue) throws Exception;		
}
