/*
 * Restores a file container's data as the device wallpaper. It stores only the length property and
 * reads the image bytes straight from the image reader's underlying stream.
 */
package com.belvirix.imagefile;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.ui.WallpaperManager;
import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.io.InputStreamExtent;

import java.io.IOException;
import java.util.logging.Logger;

public class FileContainerDestinationWallpaper implements
		IFileContainerDestination {
	private static Logger logger = Logger.getLogger(FileContainerDestinationWallpaper.class.getName());
    private int length;
    private Context context;
    
    @Inject
	public FileContainerDestinationWallpaper(Context context) {
    	this.context = context;
	}

	/**
	 * Only the length is stored here, so the container carries no file name or time.
	 */
	public void readProperties(ContainerReader containerReader)
			throws ImageFileFormatException, IOException {
		// Read the length
        Property property = containerReader.readVerfiedProperty(FileContainer.LENGTH, ContainerValueType.Int32Type);
        this.length = property.getValue().getInt32Value();
		logger.fine("Read length property " + this.length);
	}

	/**
	 * Passes the underlying stream together with length to the project's WallpaperManager, so the
	 * bytes are consumed through that stream rather than through imageReader's own methods.
	 */
	public void restoreFileData(IImageReader imageReader) throws IOException {
		WallpaperManager wallpaperManager = new WallpaperManager();
		wallpaperManager.setWallpaper(context, new InputStreamExtent(
				imageReader.getUnderlyingStream(), length, true));
	}

	/**
	 * The single property is the length; FileContainerRestore adds the DATA property to this
	 * count.
	 */
	public int expectedNumberOfProperties() {
		return 1;
	}
	
	public int getLength() {
		return this.length;
	}
}
