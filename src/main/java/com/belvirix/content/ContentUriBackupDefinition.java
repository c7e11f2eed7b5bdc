/*
 * Describes one content Uri to back up and index: its entry type plus an optional sub-directory,
 * projection, sort order, column type selector and content indexer, each left null when unused.
 * Every convenience constructor delegates to the full one, and each has method reports whether its
 * field is non-null, so callers choose a path by testing those before reading the value.
 */
package com.belvirix.content;

import android.net.Uri;

import com.belvirix.backup.content.IColumnTypeSelector;
import com.belvirix.backup.content.IContentIndexer;
import com.belvirix.imagefile.EntryType;

public class ContentUriBackupDefinition {
	private Uri contentUri;
	private EntryType entryType;
	private IColumnTypeSelector columnTypeSelector;
	private final String[] projectionCols;
	private final String sortOrder;
	private String subDirectory;
	private final IContentIndexer contentIndexer;
	
	public ContentUriBackupDefinition(Uri contentUri, EntryType entryType, String[] projectionCols) {
		this(contentUri, null, projectionCols, null, entryType, null, null);
	}
	
	/**
	 * Overloads are told apart by argument order: a String after the entry type is a sort order,
	 * and a String before it is a sub-directory.
	 */
	public ContentUriBackupDefinition(Uri contentUri, EntryType entryType, String sortOrder) {
		this(contentUri, null, null, sortOrder, entryType, null, null);
	}
	
	public ContentUriBackupDefinition(Uri contentUri, EntryType entryType) {
		this(contentUri, null, null, null, entryType, null, null);
	}
	
	/**
	 * A bare null third argument matches several of these overloads and won't compile; cast it or
	 * use the full constructor.
	 */
	public ContentUriBackupDefinition(Uri contentUri, EntryType entryType, IContentIndexer contentIndexer) {
		this(contentUri, null, null, null, entryType, null, contentIndexer);
	}
	
	public ContentUriBackupDefinition(Uri contentUri, EntryType entryType, IColumnTypeSelector columnTypeSelector) {
		this(contentUri, null, null, null, entryType, columnTypeSelector, null);
	}
	
	public ContentUriBackupDefinition(Uri contentUri, String subDirectory, EntryType entryType) {
		this(contentUri, subDirectory, null, null, entryType, null, null);
	}
	
	public ContentUriBackupDefinition(Uri contentUri, String subDirectory, String[] projectionCols, EntryType entryType) {
		this(contentUri, subDirectory, projectionCols, null, entryType, null, null);
	}

	/**
	 * No argument is checked, so contentUri and entryType may be null here too.
	 */
	public ContentUriBackupDefinition(Uri contentUri, String subDirectory, String[] projectionCols, String sortOrder, EntryType entryType, IColumnTypeSelector columnTypeSelector, IContentIndexer indexer) {
		this.contentUri = contentUri;
		this.subDirectory = subDirectory;
		this.projectionCols = projectionCols;
		this.sortOrder = sortOrder;
		this.entryType = entryType;
		this.columnTypeSelector = columnTypeSelector;
		this.contentIndexer = indexer;
	}

	public Uri getContentUri() {
		return contentUri;
	}

	public EntryType getEntryType() {
		return entryType;
	}

	public IColumnTypeSelector getColumnTypeSelector() {
		return columnTypeSelector;
	}
	
	public boolean hasCustomeColumnTypeSelector() {
		return columnTypeSelector != null;
	}
	
	public String getSubDirectory() {
		return subDirectory;
	}
	
	public boolean hasSubDirectory() {
		return subDirectory != null;
	}
	
	/**
	 * Returns the caller's array itself, so changes to it show up in this definition.
	 */
	public String[] getProjectionCols() {
		return projectionCols;
	}
	
	public boolean hasProjectionCols() {
		return projectionCols != null;
	}
	
	public IContentIndexer getContentIndexer() {
		return contentIndexer;
	}
	
	public boolean hasContentIndexer() {
		return contentIndexer != null;
	}

	public String getSortOrder() {
		return sortOrder;
	}
	
	public boolean hasSortOrder() {
		return sortOrder != null;
	}
}
