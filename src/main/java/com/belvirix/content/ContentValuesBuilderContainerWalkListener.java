/*
 * Copies typed properties reported by a container walk into a ContentValues supplied by the
 * caller, keeping only names the IPropertyFilter accepts. Each Property overload checks the
 * filter, then puts the value under the same name with its Java type. A later property with a
 * repeated name therefore replaces the earlier value.
 */
package com.belvirix.content;

import android.content.ContentValues;

import com.belvirix.backup.content.IPropertyFilter;
import com.belvirix.imagefile.ContainerWalkListener;

public class ContentValuesBuilderContainerWalkListener implements
		ContainerWalkListener {

	/**
	 * Filled in place and never cleared here, so reusing one instance across walks accumulates
	 * keys.
	 */
	private final ContentValues contentValues;
	private final IPropertyFilter propertyFilter;

	public ContentValuesBuilderContainerWalkListener(ContentValues contentValues, IPropertyFilter propertyFilter)
	{
		this.contentValues = contentValues;
		this.propertyFilter = propertyFilter;
	}
	
	@Override
	public void Property(String name, boolean value) {
		if (propertyFilter.include(name)) contentValues.put(name, value);
	}

	@Override
	public void Property(String name, byte int8Value) {
		if (propertyFilter.include(name)) contentValues.put(name, int8Value);
	}

	@Override
	public void Property(String name, short int16Value) {
		if (propertyFilter.include(name)) contentValues.put(name, int16Value);
	}

	@Override
	public void Property(String name, int int32value) {
		if (propertyFilter.include(name)) contentValues.put(name, int32value);
	}

	@Override
	public void Property(String name, long int64value) {
		if (propertyFilter.include(name)) contentValues.put(name, int64value);
	}

	@Override
	public void Property(String name, String stringValue) {
		if (propertyFilter.include(name)) contentValues.put(name, stringValue);
	}

	@Override
	public void Property(String name, byte[] binValue) {
		if (propertyFilter.include(name)) contentValues.put(name, binValue);
	}

}
