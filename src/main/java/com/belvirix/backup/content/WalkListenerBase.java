/*
 * No-op implementation of every OnWalkListener callback, so a subclass overrides only the row
 * events or column types it needs. Any callback left alone silently discards its data.
 */
package com.belvirix.backup.content;

public abstract class WalkListenerBase implements OnWalkListener {

	/**
	 * Called before any column of a row; the base does nothing, so overrides need not call super.
	 */
	@Override
	public void newRow(Object instance) throws Exception {
		
	}

	@Override
	public void newData(Object instance, String columnName, boolean data)
			throws Exception {
		
	}

	@Override
	public void newData(Object instance, String columnName, byte data)
			throws Exception {
	}

	@Override
	public void newData(Object instance, String columnName, short data)
			throws Exception {
	}

	@Override
	public void newData(Object instance, String columnName, long data)
			throws Exception {
	}

	@Override
	public void newData(Object instance, String columnName, int data)
			throws Exception {
	}

	@Override
	public void newData(Object instance, String columnName, String data)
			throws Exception {
	}

	@Override
	public void newData(Object instance, String columnName, byte[] data)
			throws Exception {
		
	}

	@Override
	public void endRow(Object instance) throws Exception {
		
	}

}
