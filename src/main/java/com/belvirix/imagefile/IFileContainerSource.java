/*
 * Supplies a file's length, its properties and a stream of its bytes.
 */
package com.belvirix.imagefile;

import java.io.InputStream;

public interface IFileContainerSource {

	public int getLength();
	
	public Properties getProperties();

	public InputStream getStream();
}
