/*
 * Receives row-by-row callbacks from ContentWalker: newRow, then one typed newData per column,
 * then endRow, each with the caller-supplied instance. Any exception thrown here propagates out of
 * the walk.
 */
package com.belvirix.backup.content;

public interface OnWalkListener {
	void newRow(Object instance) throws Exception;
	void newData(Object instance, String columnName, boolean data) throws Exception;
	void newData(Object instance, String columnName, byte data) throws Exception;
	void newData(Object instance, String columnName, short data) throws Exception;
	void newData(Object instance, String columnName, long data) throws Exception;
	void newData(Object instance, String columnName, int data) throws Exception;
	void newData(Object instance, String columnName, String data) throws Exception;
	void newData(Object instance, String columnName, byte[] data) throws Exception;
	void endRow(Object instance) throws Exception;
}
