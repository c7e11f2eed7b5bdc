/*
 * Two-way serialization contract: an object writes its fields through an IImageWriter and restores
 * them from an IImageReader.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.backup.imagefile.ImageFileFormatException;

import java.io.IOException;

public interface IStorable {
	public void write(IImageWriter imageWriter) throws ImageFileFormatException, IOException;
	
	public void read(IImageReader imageReader) throws ImageFileFormatException, IOException;
}
