/*
 * Object that reads itself from an IImageReader and writes itself to an IImageWriter.
 */
package com.belvirix.imagefile.storage;

import com.belvirix.imagefile.ImageFileFormatException;

import java.io.IOException;

public interface IStorable {
	void Read(IImageReader imageReader) throws ImageFileFormatException, IOException;
	
	void write(IImageWriter imageWriter) throws ImageFileFormatException, IOException;
}
