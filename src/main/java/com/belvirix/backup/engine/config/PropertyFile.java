/*
 * Wraps loaded Properties together with their source file name, so each lookup can fail with a
 * message naming both the file and the key.
 */
package com.belvirix.backup.engine.config;

import android.text.TextUtils;

import java.util.Properties;

public class PropertyFile {
	private Properties config;
	private final String fileName;
	
	public PropertyFile(
			Properties config,
			String fileName) {
		this.config = config;
		this.fileName = fileName;
	}
	
	public boolean getBoolean(String propertyName) {
		String value = config.getProperty(propertyName);
		
		// An absent value and an empty value are treated the same and throw, so no key has a
		// default.
		if (TextUtils.isEmpty(value)) {
			throw new IllegalStateException("Missing boolean config property. File: " + fileName
	                    + " property: " + propertyName);
		}
		
		// Only true or false, in any letter case, is accepted, because Boolean.parseBoolean alone
		// would read a typo such as yes as false; TRUE parses to true, while yes throws.
		if (!value.equalsIgnoreCase(Boolean.TRUE.toString()) &&
		    !value.equalsIgnoreCase(Boolean.FALSE.toString())) {
		      throw new IllegalStateException("Boolean config value must be true or false. File: " + fileName
		              + " property: " + propertyName
		              + " value: " + value);
		    }
		
		return Boolean.parseBoolean(value);
	}
	
	public String getString(String propertyName) {
		String value = config.getProperty(propertyName);
		
		if (TextUtils.isEmpty(value)) {
			throw new IllegalStateException("Missing string config property. File: " + fileName
	                    + " property: " + propertyName);
		}
		
		return value;
	}
}
