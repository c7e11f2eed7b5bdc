package com.belvirix.imagefile;

import com.belvirix.imagefile.storage.IImageReader;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * 
 * @brief This class provides functionality restoring differing types of files
 */
public class FileContainerRestore extends ContainerBase {
	private static Logger logger = Logger.getLogger(FileContainerRestore.class.getName());
    private final IFileContainerDestination destination;
	
	public FileContainerRestore(IFileContainerDestination destination) {
		this.destination = destination;
	}

	protected void prepareRestore(IImageReader reader) throws ImageFileFormatException, IOException {
	    // Read the number of properties
	    int numProperties = reader.readInt32();
	    logger.finer("Found " + numProperties + " properties in File Container");
	    
	    // Check the expected number of properties.
	    if((numProperties - 1) != destination.expectedNumberOfProperties()) {
	    	throw new ImageFileFormatException("Unexpected number of properties on file container");
	    }
	    
	    // First we read the properties into the property collection.
	    ContainerReader containerReader = new ContainerReader(reader);
	    
	    // Hand off to the destination to read its properties.
	    destination.readProperties(containerReader);
	    
	    // Strobe check for the presence of DATA.  We must read this last.  
	    containerReader.verifyPropertyName(FileContainer.DATA, ContainerValueType.BinType);
	    
	    // Check for the length of the data field.  This is required because the length isn't readily available
	    // when streaming to container.
	    int fileLength = reader.readInt32();
	    logger.fine("Read length from DATA property " + fileLength);
	    if(fileLength != destination.getLength()) {
	    	throw new ImageFileFormatException("Mismatch between file size property and data property length");
	    }
	}
	
	protected void restoreData(IImageReader reader) throws IOException {
	    destination.restoreFileData(reader);
	}
	
	/**
	 * @brief Reads the container properties and hands the file data to the destination
	 * @param reader The image reader from which to read the info 
	 */
	public void Restore(IImageReader reader) throws ImageFileFormatException, IOException {
		prepareRestore(reader);
		restoreData(reader);
	}
}
