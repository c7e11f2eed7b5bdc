/*
 * Copies up to numBytes from an image reader to an image writer through one 4096-byte buffer and
 * returns how many bytes were copied.
 */
package com.belvirix.imagefile;

import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.imagefile.storage.IImageWriter;

import java.io.IOException;

public class ImageCopy {
	private static final int BUFFER_SIZE = 4096;
	
	static long copyBytes(IImageReader imageReader,
			IImageWriter imageWriter, long numBytes) throws IOException {

		byte[] buffer = new byte[BUFFER_SIZE];
		long bytesWritten = 0;
		long bytesLeft = numBytes;
		
		int actualRead;
		
		do
		{
			int chunkSize = (int) ((bytesLeft < BUFFER_SIZE) ? bytesLeft : BUFFER_SIZE);
			
			actualRead = imageReader.read(buffer, 0, chunkSize);
			
			if (actualRead > 0)
			{
				imageWriter.write(buffer, 0, actualRead);
				
				bytesWritten += actualRead;
				bytesLeft -= actualRead;
			}
		} while (actualRead != -1 && bytesLeft > 0);
		
		return bytesWritten;
	}
}
