/*
 * Opens a standalone index file for reading. Only content reading is supported.
 */
package com.belvirix.backup.engine;

import com.belvirix.diagnostic.NotImplementedException;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IndexStandaloneFileImageReaderBuilder implements IImageReaderBuilder {
    private String filename;
    
    public IndexStandaloneFileImageReaderBuilder(String filename) {
    	this.filename = filename;
    }
    
	public IImageReader buildForContent() throws IOException, ImageFileFormatException{
        File file = new File(filename);
        // Reading starts at byte 0 with no seeking, because the whole file is the index.
        // IndexFileImageReaderBuilder differs here: it seeks to an index at the end of an image.
        // The returned reader owns the stream.
        FileInputStream inputStream = new FileInputStream(file);
        
        return new StreamImageReader(inputStream);
	}

	public IImageReader buildForImageHeader() throws IOException {
		throw new NotImplementedException();
	}

    public IImageReader buildForUncompressibleContent() throws IOException, ImageFileFormatException {
        throw new NotImplementedException();
    }
}
