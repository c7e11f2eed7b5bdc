/*
 * Restores a file into a content provider. readProperties reads the target URI and the byte
 * length. restoreFileData opens a writable descriptor on that URI and copies exactly that many
 * bytes from the image into it. It then updates the URI with complete appended and sends a change
 * notification. A missing file, an unsupported operation or an illegal state is logged, and the
 * data is skipped unless it was already copied, so the reader stays aligned with the next
 * container.
 */
package com.belvirix.backup.imagefile;

import android.content.ContentValues;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileContainerDestinationUriProvider implements IFileContainerDestination {
	private static Logger logger = Logger.getLogger(FileContainerDestinationUriProvider.class.getName());
	/**
	 * Data length read from the container. The copy and the skip both consume exactly this many
	 * bytes.
	 */
	int length;
	Uri contentUri;
	IContentResolver contentResolver;
	
	@Inject
	public FileContainerDestinationUriProvider(IContentResolver contentResolver) {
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
		this.contentUri = Uri.parse(uriProp.getValue().getStringValue());
		
		this.length = containerReader.readVerfiedProperty("length", ContainerValueType.Int32Type).getValue().getInt32Value();
	}

	public void restoreFileData(IImageReader imageReader) throws IOException {
		ParcelFileDescriptor.AutoCloseOutputStream wos = null;
		// Set when the data could not be restored and has to be skipped after the stream is closed
		boolean skipData = false;
		// Set once all data bytes have been read from the image
		boolean dataCopied = false;
		try {	
			logger.finest("About to open ParcelFileDescriptor via resolver");
			
			// Opened in write mode. A FileNotFoundException here means the provider cannot take
			// the file, and the data is then skipped.
			ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(contentUri, "w");

			logger.finest("About to open ParcelFileDescriptor.AutoCloseOutputStream");
			
			wos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
			
			logger.finest("About to copy "+(length)+" bytes to pfd for restore");

			StreamImageWriter fileWriter = new StreamImageWriter(wos);
			ImageCopy.copyBytes(imageReader, fileWriter, this.length);
			// Set right after the copy, so a failure in the later update or notify does not skip
			// bytes that were already read from the image.
			dataCopied = true;
			
			// Tell the UriProvider we are done writing
			ContentValues values = new ContentValues();
			values.put("restore_complete", 1);
			// A URI ending in /file becomes one ending in /file/complete, and restore_complete = 1
			// is sent to it.
			contentResolver.update(Uri.withAppendedPath(contentUri, "complete"), values);
			
			contentResolver.notifyChange(contentUri);
		} catch (FileNotFoundException e) {
			logger.log(Level.WARNING,"Unable to restore " + contentUri.toString(), e);
			skipData = true;
		} catch (UnsupportedOperationException e) {
			logger.log(Level.WARNING,"Unable to restore Method not supported from this URI" + contentUri.toString(), e);
			skipData = true;
		} catch (IllegalStateException e) {
			if (e.getStackTrace() != null) {
				// Only an exception whose first stack frame contains the text IOException caught
				// is logged. Every IllegalStateException still causes the data to be skipped.
				if (e.getStackTrace()[0].toString().indexOf("IOException caught") >= 0) {
					logger.log(Level.WARNING,"IOException, Unable to restore Method not supported from this URI" + contentUri.toString(), e);
				}
			}
			skipData = true;
		} finally {
			if (wos != null) {
				logger.finest("About to close AutoCloseOutputStream after writing restore data");
				// Closing the AutoCloseOutputStream also closes the ParcelFileDescriptor it wraps.
				wos.close();
			}
		}
		// Skipping only when nothing was copied leaves the reader at the end of this container on
		// every path.
		if (skipData && !dataCopied) {
			imageReader.skip(this.length);
		}
	}
}
