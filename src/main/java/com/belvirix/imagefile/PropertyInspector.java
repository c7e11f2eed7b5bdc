/*
 * Callback invoked with a property key and its value; it may throw any exception.
 */
package com.belvirix.imagefile;

public interface PropertyInspector {
	void onProperty(String key, PropertyValue value) throws Exception;
}
