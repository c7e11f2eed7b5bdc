/*
 * Records which application packages a backup or restore includes, and writes and reads them in
 * the index in the stored count-plus-strings form.
 */
package com.belvirix.backup.index;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The packages selected in an application category. Stored as a count followed by one UTF-8
 * string (2-byte length, then the bytes) per package name.
 */
public class ApplicationsIndexExtra extends IndexExtra {
	/**
	 * Insertion order is the write order; a name added twice is kept only once.
	 */
	private final Set<String> packages = new LinkedHashSet<String>();

	public ApplicationsIndexExtra() {
		super(Category.Applications);
	}

	public void addPackage(String packageName) {
		packages.add(packageName);
	}

	public boolean isPackageSelected(String packageName) {
		return packages.contains(packageName);
	}

	@Override
	public void read(IImageReader reader) throws IOException, ImageFileFormatException {
		// Entries are added to whatever the set already holds; a count of 0 or less reads nothing.
		int count = reader.readInt32();
		for (int i = 0; i < count; i++) {
			packages.add(reader.readUTF8String());
		}
	}

	@Override
	public int size() throws IOException, ImageFileFormatException {
		int size = 4;
		for (String packageName : packages) {
			// Counts bytes, not characters: "a.b" and "cd" give 4 + (2+3) + (2+2) = 13.
			size += 2 + packageName.getBytes("UTF-8").length;
		}
		return size;
	}

	@Override
	public void write(IImageWriter writer) throws IOException, ImageFileFormatException {
		writer.writeInt32(packages.size());
		for (String packageName : packages) {
			writer.writeUTF8String(packageName);
		}
	}
}
