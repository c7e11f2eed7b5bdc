package com.belvirix.backup.imagefile;

import android.content.ContentValues;

import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;

import java.io.IOException;
import java.util.Map;

public class ContentValuesWriter {

	public void write(IImageWriter imageFileWriter, EntryType entryType, ContentValues contentValues) throws IOException, ImageFileFormatException {
		BufferedContainer container = BufferedContainer.createForWrite(Category.Internal, entryType);
		
		for(Map.Entry<String, Object> val : contentValues.valueSet()){
			// Null values are skipped and byte arrays are stored as bytes. Every other value is
			// stored as its toString() text, so the original Java type is not kept.
			if(val.getValue() instanceof byte[]){
				container.addProperty(val.getKey(), (byte[]) val.getValue());
			}
			else if(val.getValue() != null){
				container.addProperty(val.getKey(), val.getValue().toString());
			}
		}
		
		container.write(imageFileWriter);
	}

}
