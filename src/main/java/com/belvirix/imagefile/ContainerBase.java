/*
 * Holds the EntryHeader shared by container types. The no-argument constructor asks the current
 * EntryHeaderFactory for a fresh header, and the typed constructor then stamps category and entry
 * type on it. Subclasses may swap the header through setHeader.
 */
package com.belvirix.imagefile;

import com.belvirix.backup.index.Category;

public abstract class ContainerBase {
	
	private EntryHeader header;
	
	protected ContainerBase(Category category, EntryType entryType) {
		// Must run first so the header exists before category and type are set.
		this();
		
		header.setCategory(category.getValue());
		header.setEntryType(entryType.getValue());
	}
	
	protected void setHeader(EntryHeader header) {
		this.header = header;
	}

	/**
	 * Also runs implicitly for subclass constructors that only call setHeader, which then replaces
	 * this factory-made header.
	 */
	protected ContainerBase() {
		setHeader(EntryHeaderFactory.getCurrent().CreateHeader());
	}
	
	public EntryHeader getHeader() {
		return header;
	}
}
