package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Class encapsulating an end of image entry
 *
 */
public class EndOfImageEntry {
	private static final short ENTRY_VERSION = 1;
	private static Logger logger = Logger.getLogger(EndOfImageEntry.class.getName());
    /**
     * Set only by read(). An instance built for writing leaves this null.
     */
    private EntryHeader endOfImageHeader = null;
    private long indexSize = 0;
    
    /**
     * Read EndOfImageEntry from the ImageReader.
     * 
     * @param imageReader, ImageReader used to read from the index.
     * @param lengthOfImage the length of the image file
     * @return An EndOfImageEntry representing the entry for the reader.
     * @throws ImageFileFormatException Raised when there is an error encountered 
     * processing the image file.
     * @throws IOException Raised when there is an error encountered reading
     * from the image file.
     */
    
    public static EndOfImageEntry read(IImageReader imageReader, long lengthOfImage) throws IOException, ImageFileFormatException{
    	
    	// lengthOfImage only feeds this log line. The reader must already be at the last header,
    	// because no seek happens here. For example, a 1000-byte image logs 977 (1000 - 23).
    	logger.finest("position() for start of index " + (lengthOfImage-EntryHeader.size()));
    	EndOfImageEntry endOfImageEntry = new EndOfImageEntry();
    	
    	endOfImageEntry.endOfImageHeader = new EntryHeader();
    	
    	// The header's own read() checks identifier, platform and size before the type check
    	// below.
    	endOfImageEntry.endOfImageHeader.read(imageReader);
    	
    	if(endOfImageEntry.endOfImageHeader.getEntryType() != EntryType.EndOfImage.getValue()){
    		logger.severe("Expected EntryType.EndOfImage found " + endOfImageEntry.endOfImageHeader.getEntryType());
    		throw new ImageFileFormatException("Last entry is not EndOfImage");
    	}
    	
    	// For this entry, the header's size field carries the index size rather than a body
    	// length.
    	endOfImageEntry.indexSize = endOfImageEntry.endOfImageHeader.getEntrySize();

    	return endOfImageEntry;
    }
    
    /**
     * Writes the end of image entry for the imageWriter.
     * 
     * @param imageWriter Writer used for writing the header.
     * @throws ImageFileFormatException Raised when there is an error encountered 
     * processing the image file.
     * @throws IOException Raised when there is an error encountered writing
     * to the image file.
     */
    
    public void write(IImageWriter imageWriter) throws ImageFileFormatException, IOException {
    	EntryHeader endImage = EntryHeaderFactory.getCurrent().CreateHeaderInternalWithTypeAndVersion(EntryType.EndOfImage, ENTRY_VERSION);
    	// The index size travels in the size field, and read() takes it back from there.
    	endImage.setEntrySize(this.indexSize);
    	logger.finest("Writing end of EndOfImage @ pos "  + imageWriter.position() );
    	endImage.write(imageWriter);
    }
    
    public EntryHeader getEndOfImageHeader() {
		return endOfImageHeader;
	}
    
    public long getIndexSize(){
    	return indexSize;
    }
    
    public void setIndexSize(long indexSize){
    	this.indexSize = indexSize;
    }
}
