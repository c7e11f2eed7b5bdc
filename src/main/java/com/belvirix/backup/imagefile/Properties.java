package com.belvirix.backup.imagefile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The properties of a file container source. They are iterated in the order they were added,
 * which is the order they are written and read back in.
 */
public class Properties implements Iterable<Property> {
	private final List<Property> properties = new ArrayList<Property>();

	public void addProperty(String name, PropertyValue value) {
		Property property = new Property();
		property.setName(name);
		property.setValue(value);
		properties.add(property);
	}

	@Override
	public Iterator<Property> iterator() {
		return properties.iterator();
	}

	public int size() {
		return properties.size();
	}
}
