/*
 * Receiving side of a stored file: reports its length and expected property count, reads
 * properties from a ContainerReader and restores file data from an IImageReader.
 */
package com.belvirix.imagefile;

import com.belvirix.backup.imagefile.ContainerReader;
import com.belvirix.imagefile.storage.IImageReader;

import java.io.IOException;

public interface IFileContainerDestination {

	public int getLength();
	
	public int expectedNumberOfProperties();
	
	public void readProperties(ContainerReader containerReader) throws ImageFileFormatException, IOException;
	
	void restoreFileData(IImageReader imageReader) throws IOException;
}
