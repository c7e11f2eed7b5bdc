package com.belvirix.backup.imagefile;

/**
 * A named value read from or written to a container.
 */
public class Property {
	private String name;
	private PropertyValue value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PropertyValue getValue() {
		return value;
	}

	public void setValue(PropertyValue value) {
		this.value = value;
	}
}
