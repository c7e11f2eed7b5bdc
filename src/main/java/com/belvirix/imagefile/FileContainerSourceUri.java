package com.belvirix.imagefile;

import android.net.Uri;

import com.belvirix.android.content.IContentResolver;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream as soon as it is constructed and hands it out unchanged; this class never
 * closes it.
 */
public class FileContainerSourceUri implements IFileContainerSource {

	private InputStream inputStream;
	private int length;
	private Properties properties;
	
	public FileContainerSourceUri(Uri fileUri, IContentResolver contentResolver) throws IOException {
		inputStream = contentResolver.openInputStream(fileUri);
		// Length is whatever available() reports before any byte is read; the same figure becomes
		// the "length" property.
		length = inputStream.available();
		
		properties = new Properties();
		properties.addProperty("uri", new PropertyValue(fileUri.toString()));
		properties.addProperty("length", new PropertyValue(length));
	}
	
	@Override
	public int getLength() {
		return length;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public InputStream getStream() {
		return inputStream;
	}

}
