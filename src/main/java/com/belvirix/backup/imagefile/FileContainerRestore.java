/*
 * Restores one file container. prepareRestore checks the property count, lets the destination read
 * its own properties, then checks the data property's name and length against the destination's
 * length. restore then lets the destination consume the data, or skips exactly that many bytes
 * when shouldRestoreData returns false.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;

import java.io.IOException;
import java.util.logging.Logger;

public class FileContainerRestore extends ContainerBase {
	private static Logger logger = Logger.getLogger(FileContainerRestore.class.getName());

	private final IFileContainerDestination destination;

	public FileContainerRestore(IFileContainerDestination destination) {
		this.destination = destination;
	}

	protected void prepareRestore(IImageReader reader) throws ImageFileFormatException, IOException {
		// The count includes the data property. For example, a destination expecting 2 properties
		// needs 3 here.
		int numProperties = reader.readInt32();
		logger.finer("Found " + numProperties + " properties in File Container");

		// File container has data property in addition to user defined properties, so we want to take this into account when we compare
		if (numProperties - 1 != this.destination.expectedNumberOfProperties()) {
			throw new ImageFileFormatException("Unexpected number of properties on file container");
		}

		ContainerReader containerReader = new ContainerReader(reader);

		this.destination.readProperties(containerReader);

		containerReader.verifyPropertyName("data",ContainerValueType.BinType);

		// This length must equal the destination's length property, or the image is rejected.
		int fileLength = reader.readInt32();
		logger.fine("Read length from DATA property " + fileLength);
		
		if (fileLength != this.destination.getLength()) {
			throw new ImageFileFormatException("Mismatch between file size property and data property length");
		}
	}

	protected void restoreData(IImageReader reader) throws IOException {
		this.destination.restoreFileData(reader);
	}

	/**
	 * Subclasses override this to skip the data. It is called only after prepareRestore has
	 * succeeded.
	 */
	boolean shouldRestoreData() {
		return true;
	}

	public void restore(IImageReader reader)
			throws ImageFileFormatException, IOException {
		prepareRestore(reader);
		if (shouldRestoreData()) {
			this.restoreData(reader);
		} else {
			// The reader is at the start of the data section
			logger.finest("Skipping " + this.destination.getLength() + " bytes of image file");
			// Skipping keeps the reader aligned with the next container.
			reader.skip(this.destination.getLength());
		}
	}
	
	public IFileContainerDestination getDestination() {
		return destination;
	}
}
