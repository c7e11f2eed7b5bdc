/*
 * Gives containers an EntryHeader, either supplied by the caller or made by the current
 * EntryHeaderFactory and then stamped with the category and entry type values and, when given, a
 * version.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.index.Category;

public abstract class ContainerBase
{
	private EntryHeader header;

	protected ContainerBase(Category category, EntryType entryType)
	{
		this( category, entryType, null );
	}
		
	public ContainerBase(Category category, EntryType entryType, Short version)
	{
		// this() must run first so the header exists before its fields are set.
		this();
		header.setCategory(category.getValue());
		header.setEntryType(entryType.getValue());
		if (version != null)
		{
			header.setEntryVersion( version );
		}
	}

	protected ContainerBase(EntryHeader entryHeader)
	{
		setHeader(entryHeader);
	}

	protected ContainerBase()
	{
		this(EntryHeaderFactory.getCurrent().CreateHeader());
	}

	protected void setHeader( EntryHeader header )
	{
		this.header = header;
	} 

	public EntryHeader getHeader()
	{ 
		return header;
	} 
}
