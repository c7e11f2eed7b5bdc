/*
 * Container source that holds only a length given by the caller, stored as the "length" property;
 * getStream returns null, so it supplies no byte stream.
 */
package com.belvirix.imagefile;

import java.io.InputStream;

public class FileContainerSourceWallpaper implements IFileContainerSource {

	private final int fileLength;
	private Properties properties;
	
	public FileContainerSourceWallpaper(int length){
		this.fileLength = length;
		
		properties = new Properties();
		properties.addProperty("length", new PropertyValue(fileLength));
	}
	
	@Override
	public int getLength() {
		return fileLength;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public InputStream getStream() {
		return null;
	}
}
