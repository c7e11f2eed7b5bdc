/*
 * Presents a file named by a content Uri as a container source. The constructor opens the Uri
 * twice: one pass reads it to the end to count bytes, and a second, fresh stream is kept for
 * getStream. Its properties hold "uri" and "length".
 */
package com.belvirix.imagefile;

import android.net.Uri;

import com.belvirix.android.content.IContentResolver;

import java.io.IOException;
import java.io.InputStream;

public class FileContainerSourceUri implements IFileContainerSource {

	private InputStream inputStream;
	private int length;
	private Properties properties;
	
	public FileContainerSourceUri(Uri fileUri, IContentResolver contentResolver) throws IOException {
		// Length is the number of bytes read to the end of a separate pass; the same figure becomes
		// the "length" property.
		InputStream countStream = contentResolver.openInputStream(fileUri);
		try {
			byte[] buffer = new byte[8192];
			for (int read; (read = countStream.read(buffer)) != -1; ) {
				length += read;
			}
		} finally {
			countStream.close();
		}
		// A new stream is needed because the counting pass consumed and closed the first one.
		inputStream = contentResolver.openInputStream(fileUri);
		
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
