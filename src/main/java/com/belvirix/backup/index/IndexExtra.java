/*
 * Per-category extra data stored after the index's category records, read and written by each
 * subclass.
 */
package com.belvirix.backup.index;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;

import java.io.IOException;

public abstract class IndexExtra {
	private Category category;

	protected IndexExtra(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	public abstract void read(IImageReader reader) throws IOException, ImageFileFormatException;

	/**
	 * Index.extrasSize() sums this value, so it must equal the bytes write() emits.
	 */
	public abstract int size() throws IOException, ImageFileFormatException;

	public abstract void write(IImageWriter writer) throws IOException, ImageFileFormatException;
}
