/*
 * Restores one backed-up MMS part. readProperties reads the part's old content URI and data length
 * from the container. restoreFileData then asks IContentUriMap for the URI the part was given on
 * restore and writes the part's bytes there. If the restore provider supports the text field and
 * the part is a smil or plain-text part with a _data value, the bytes are decoded and stored in
 * the text column. Otherwise they are copied raw into the part's output stream. If no new URI
 * exists for the part, the bytes are skipped.
 */
package com.belvirix.backup.imagefile;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.MmsPart;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;
import com.belvirix.backup.provider.restore.MmsPartRestoreProvider;
import com.belvirix.io.IOUtils;
import com.belvirix.io.InputStreamExtent;
import com.belvirix.text.CharacterSets;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to restore a MMS Part, either writing the part data to the newly restored part
 * or converting smil and plain text parts into the text column.
 */
public class FileContainerDestinationUriMMS implements IFileContainerDestination {
	private static final Logger logger = Logger.getLogger(FileContainerDestinationUriMMS.class.getName());
	
	/**
	 * Used to check whether a restored part exists for the old id and to fetch the new URI for
	 * that id.
	 */
	IContentUriMap uriMap;
	IContentResolver contentResolver;
	/**
	 * Byte count of the part's data in the image, set by readProperties. The copy, the text read
	 * and the skip each consume exactly this many bytes.
	 */
	int length;
	Uri contentUri;
	
	@Inject
	public FileContainerDestinationUriMMS(IContentUriMap uriMap, IContentResolver contentResolver) {
		this.uriMap = uriMap;
		this.contentResolver = contentResolver;
	}
	
	public int expectedNumberOfProperties() {
		return 2;
	}

	public int getLength() {
		return this.length;
	}

	public void readProperties(ContainerReader containerReader)
			throws ImageFileFormatException, IOException {
		Property uriProp = containerReader.readVerfiedProperty("uri", ContainerValueType.StringType);
		contentUri = Uri.parse(uriProp.getValue().getStringValue());
		
		this.length = containerReader.readVerfiedProperty("length", ContainerValueType.Int32Type).getValue().getInt32Value();
	}

	public void restoreFileData(IImageReader imageReader) throws IOException {
		boolean stillTodo = true;
		// The last path segment of the backed-up URI is used as the part id, e.g. 12 when the URI
		// ends in /12.
		String oldId = contentUri.getLastPathSegment();

    	if (!uriMap.uriExists(MmsPart.CONTENT_URI, oldId)) {
    		logger.warning("Could not get MmsPart URI");
    		// Skipping the data keeps the reader at the end of this container even though nothing
    		// is restored.
    		imageReader.skip(length);
    		return;
    	}
    	Uri newUri = uriMap.getNewUri(MmsPart.CONTENT_URI, oldId);
    	{
        	if (MmsPartRestoreProvider.getIsTextFieldSupported()) { // only if phone supports special IsTextField URI
        		// only for smil and text components, we convert the content to the "text" field directly
                Cursor c = contentResolver.query(newUri);
                try {
                if (CursorUtils.moveToFirst(c)) {
            		String ct = CursorUtils.getStringValue(c, "ct");
            		Integer charSet = CursorUtils.getIntValue(c, "chset");
            		String extData = CursorUtils.getStringValue(c, "_data");
            		
        			// Only the files: "text/plain" and "application/smil" are converted
        			if (extData!=null && extData.length()>0 && (ct!=null && (ct.equalsIgnoreCase("application/smil") || ct.equalsIgnoreCase("text/plain")))) {
                        InputStreamExtent ext = new InputStreamExtent(imageReader.getUnderlyingStream(), length, true);
                        // Cleared before reading, because the raw copy below must not run once the
                        // data has been consumed as text.
                        stillTodo = false;
                        String fileContents;
                        // A null chset decodes the text without a named charset.
                        if (charSet==null) {
                        	fileContents = IOUtils.toString(ext);
                        } else {
                        	// The numeric chset value is turned into a MIME charset name by
                        	// CharacterSets before decoding.
                        	fileContents = IOUtils.toString(ext, CharacterSets.getMimeName(charSet));
                        }
                    	ContentValues values = new ContentValues();
                    	values.put("_data", ""); // no data file to restore
                   		values.put("text", fileContents);
                        contentResolver.update(newUri,values);
                        logger.finest("MMS conversion: " + newUri.toString() + ", "+fileContents.length());
                    }
                }
                } finally {
                    if (c!=null) c.close();
                }
        	}
	        // Still true when the text field is unsupported, the cursor has no row, _data is
	        // empty, or the type is neither smil nor plain text. For example, an image/jpeg part
	        // is copied byte for byte.
	        if (stillTodo) {
		        OutputStream fos = contentResolver.openOutputStream(newUri);
		        StreamImageWriter fileWriter = new StreamImageWriter(fos);
	        	try {
	        		ImageCopy.copyBytes(imageReader, fileWriter, this.length);
	        	}
		        catch (EOFException e) {
		        	logger.log(Level.SEVERE, "Error Coping bytes End of File", e);
		        }
		        finally {
		        	if (fos != null) fos.close();
		        }
	        }
    	}
	}
}
