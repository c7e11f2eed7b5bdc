/*
 * Reads a content uri and a length from a file container. It then restores the data bytes to the
 * uri that IContentUriMap gives for the uri's last path segment under MmsPart.CONTENT_URI.
 */
package com.belvirix.imagefile;

import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.android.content.MmsPart;
import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.imagefile.storage.StreamImageWriter;

import java.io.IOException;
import java.io.OutputStream;

public class FileContainerDestinationUriMMS implements IFileContainerDestination
{
    Uri contentUri;
    int length;
    IContentUriMap uriMap;
    IContentResolver contentResolver;
    
    @Inject
    public FileContainerDestinationUriMMS(IContentUriMap uriMap, IContentResolver contentResolver) {
        this.uriMap = uriMap;
        this.contentResolver = contentResolver;
    }

	/**
	 * The two properties are the uri and then the length, in the order readProperties reads them.
	 */
	public int expectedNumberOfProperties() {
		return 2;
	}

	public int getLength() {
		return this.length;
	}

	public void readProperties(ContainerReader containerReader)
			throws ImageFileFormatException, IOException {
		Property property = containerReader.readVerfiedProperty(FileContainer.CONTENT_URI, ContainerValueType.StringType);
		this.contentUri = Uri.parse(property.getValue().getStringValue());
		
		this.length = containerReader.readVerfiedProperty(FileContainer.LENGTH, ContainerValueType.Int32Type).getValue().getInt32Value();
	}

	/**
	 * For example, a stored uri ending in /12 asks the map for the new uri of old id 12. Length
	 * bytes are copied, and the stream is closed in finally only when the resolver returned one.
	 */
	public void restoreFileData(IImageReader imageReader) throws IOException {
		String oldId = this.contentUri.getLastPathSegment();
		Uri newUri = this.uriMap.getNewUri(MmsPart.CONTENT_URI, oldId);
		OutputStream fos = this.contentResolver.openOutputStream(newUri);
		try {
			StreamImageWriter fileWriter = new StreamImageWriter(fos);
			
			// Support a chunked field reader.
			ImageCopy.copyBytes(imageReader, fileWriter, length);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
}
