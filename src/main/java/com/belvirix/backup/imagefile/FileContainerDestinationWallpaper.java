/*
 * Restores the device wallpaper from a container whose only property is the data length.
 * restoreFileData wraps the image's underlying stream and that length in an InputStreamExtent and
 * passes it to WallpaperManager.setWallpaper.
 */
package com.belvirix.backup.imagefile;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.ui.WallpaperManager;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.io.InputStreamExtent;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileContainerDestinationWallpaper implements IFileContainerDestination {
	private static Logger logger = Logger.getLogger(FileContainerDestinationWallpaper.class.getName());

	private int length;
	private Context context;
	
	@Inject
	public FileContainerDestinationWallpaper(Context context) {
		this.context = context;
	}
	
	public void readProperties(ContainerReader containerReader) throws ImageFileFormatException, IOException {
		Property lenProp = containerReader.readVerfiedProperty("length", ContainerValueType.Int32Type);
		this.length = lenProp.getValue().getInt32Value();
		
		logger.fine("Read length property " + this.length);
	}

	public void restoreFileData(IImageReader imageReader) throws IOException {	   
		// With a length of zero there is no data to consume, and no wallpaper is set.
		if (this.length > 0) {
			WallpaperManager wallpaperManager = new WallpaperManager();
			try {
				wallpaperManager.setWallpaper(context, new InputStreamExtent(imageReader.getUnderlyingStream(), this.length, true));
			} catch (IOException ex) {
				// An IOException caused by an EOFException is logged and swallowed so the restore
				// goes on. Any other IOException is rethrown to the caller.
				if (null != ex.getCause() && ex.getCause() instanceof EOFException) {
					logger.log(Level.SEVERE, "Problem encountered while restoring wallpaper, either file reach the end or file contain no data.", ex);
				} else {
					throw ex;
				}
			}
		}
	}

	public int expectedNumberOfProperties() {
		// Only length is expected here. FileContainerRestore adds one for the data property, so
		// the container must hold two properties.
		return 1;
	}

	@Override
	public int getLength() {
		return length;
	}
}
