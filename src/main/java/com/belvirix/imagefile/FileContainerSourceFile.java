/*
 * Backup source for one file on disk. It reads the file's length and modification time once and
 * opens the input stream at construction.
 */
package com.belvirix.imagefile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileContainerSourceFile implements IFileContainerSource {
	private Properties properties;
	private int length;
	private FileInputStream fileInputStream;
	
	/**
	 * Properties are added in the order filename, length, last_modified, the order
	 * FileContainerDestinationFile reads back. A missing file throws FileNotFoundException here,
	 * and the int cast keeps only the low 32 bits of the length.
	 */
	public FileContainerSourceFile(String fileName) throws FileNotFoundException {
		File file = new File(fileName);
		
		this.length = (int) file.length();
		properties = new Properties();
        properties.addProperty(FileContainer.FILENAME, new PropertyValue(fileName));
        properties.addProperty(FileContainer.LENGTH, new PropertyValue((int)file.length()));
        properties.addProperty(FileContainer.LAST_MODIFIED, new PropertyValue(file.lastModified()));
		fileInputStream = new FileInputStream(file);
	}
	
	public int getLength() {
		return length;
	}

	public Properties getProperties() {
		return properties;
	}

	public InputStream getStream() {
		return fileInputStream;
	}
}
