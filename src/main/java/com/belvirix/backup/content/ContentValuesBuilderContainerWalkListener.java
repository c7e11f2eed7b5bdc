/*
 * Collects typed property events from a container walk into a ContentValues, keeping only the
 * names the property filter includes. Each typed onProperty call puts its value under the property
 * name, so a repeated name overwrites the earlier value. The caller supplies the ContentValues and
 * reads it after the walk.
 */
package com.belvirix.backup.content;

import android.content.ContentValues;

import com.belvirix.backup.imagefile.ContainerWalkerListener;
import com.belvirix.backup.imagefile.PropertyValue;

/**
 * A ContainerWalkerListener which writes the property events accepted by its filter to an instance of {@link android.content.ContentValues}
 */
public class ContentValuesBuilderContainerWalkListener implements
		ContainerWalkerListener {
	
	/**
	 * Shared with the caller; this listener only adds entries and never clears it.
	 */
	private final ContentValues contentValues;
	private final IPropertyFilter propertyFilter;

	public ContentValuesBuilderContainerWalkListener(ContentValues contentValues, IPropertyFilter propertyFilter) {
		this.contentValues = contentValues;
		this.propertyFilter = propertyFilter;
	}

	/**
	 * PropertyValue events are ignored, so only the primitive, String and byte[] overloads add
	 * entries.
	 */
	@Override
	public void onPropertyValue(String name, PropertyValue propertyValue) {
		
	}

	@Override
	public void onProperty(String name, boolean boolValue) {
		if(this.propertyFilter.include(name)) {
			this.contentValues.put(name, boolValue);
		}
	}

	@Override
	public void onProperty(String name, byte int8Value) {
		if(this.propertyFilter.include(name)) {
			this.contentValues.put(name, int8Value);
		}
	}

	@Override
	public void onProperty(String name, short int16Value) {
		if(this.propertyFilter.include(name)) {
			this.contentValues.put(name, int16Value);
		}
	}

	@Override
	public void onProperty(String name, int int32Value) {
		if(this.propertyFilter.include(name)) {
			this.contentValues.put(name, int32Value);
		}
	}

	@Override
	public void onProperty(String name, long int64Value) {
		if(this.propertyFilter.include(name)) {
			this.contentValues.put(name, int64Value);
		}
	}

	@Override
	public void onProperty(String name, String stringValue) {
		if(this.propertyFilter.include(name)) {
			this.contentValues.put(name, stringValue);
		}
	}

	@Override
	public void onProperty(String name, byte[] binValue) {
		if(this.propertyFilter.include(name)) {
			this.contentValues.put(name, binValue);
		}
	}
}
