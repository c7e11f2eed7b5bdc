/*
 * Gives every OnWalkListener callback an empty body, so a subclass overrides only the calls it
 * needs. Any data type that is not overridden, such as BLOB or boolean columns, is silently
 * ignored. The class is abstract, so it is used only through subclasses.
 */
package com.belvirix.content;

public abstract class WalkListenerBase implements OnWalkListener {
	@Override
	public void EndRow(Object target_container_context) throws Exception {
	}

	@Override
	public void NewData(Object target_container_context, String column_name,
		boolean column_value) throws Exception {
	}

	@Override
	public void NewData(Object target_container_context, String column_name,
		byte column_value) throws Exception {
	}

	@Override
	public void NewData(Object target_container_context, String column_name,
		short column_value) throws Exception {
	}

	@Override
	public void NewData(Object target_container_context, String column_name,
		int column_value) throws Exception {
	}

	@Override
	public void NewData(Object target_container_context, String column_name,
		long column_value) throws Exception {
	}

	@Override
	public void NewData(Object target_container_context, String column_name,
		String column_value) throws Exception {
	}

	@Override
	public void NewData(Object target_container_context, String column_name,
		byte[] column_value) throws Exception {
	}

	/**
	 * Row boundaries are also ignored, so a subclass keeping per-row state must override NewRow to
	 * reset it.
	 */
	@Override
	public void NewRow(Object target_container_context) throws Exception {}
}
