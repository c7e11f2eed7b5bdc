/*
 * Reads the index stored at the tail of a backup image file. Only content reading is supported;
 * the header and uncompressible content calls throw NotImplementedException.
 */
package com.belvirix.backup.engine;

import com.belvirix.diagnostic.NotImplementedException;
import com.belvirix.backup.imagefile.EndOfImageEntry;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IndexFileImageReaderBuilder implements IImageReaderBuilder {
    private String filename;
    
    public IndexFileImageReaderBuilder(String filename) {
    	this.filename = filename;
    }
    
	public IImageReader buildForContent() throws IOException, ImageFileFormatException{
        File file = new File(filename);
        FileInputStream inputStream = new FileInputStream(file);
        boolean positioned = false;
        try {
            //Read the end of image entry to find the size of the index
            EndOfImageEntry endEntry = EndOfImageEntry.read(inputStream, file.length());

            //Move to the start of the index in the filestream
            long position = file.length() - (EntryHeader.size() + endEntry.getIndexSize());
            inputStream.getChannel().position(position);
            positioned = true;
        } finally {
            // The stream is closed only if positioning failed. On success it stays open and the
            // returned reader owns it.
            if (!positioned) {
                inputStream.close();
            }
        }
        
        return new StreamImageReader(inputStream);
	}

	public IImageReader buildForImageHeader() throws IOException {
		throw new NotImplementedException();
	}

    public IImageReader buildForUncompressibleContent() throws IOException, ImageFileFormatException {
        throw new NotImplementedException();
    }
}
