package com.belvirix.imagefile;

import com.belvirix.diagnostic.ReadOnlyException;
import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.imagefile.storage.StreamImageWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class FileContainerDestinationFile implements IFileContainerDestination {
	private static Logger logger = Logger.getLogger(FileContainerDestinationFile.class.getName());
	private String fileName;
	private long lastModified;
	private int length;

	public void readProperties(ContainerReader containerReader) throws ImageFileFormatException, IOException {
		// Read the path
		Property property = containerReader.readVerfiedProperty(FileContainer.FILENAME, ContainerValueType.StringType);
		this.fileName = property.getValue().getStringValue();
		logger.fine("Read filename property " + fileName);
		
		// Read the length
		this.length = containerReader.readVerfiedProperty(FileContainer.LENGTH, ContainerValueType.Int32Type).getValue().getInt32Value();
		logger.fine("Read length property " + this.length);
		
		// Read the last modified time.
		this.lastModified = containerReader.readVerfiedProperty(FileContainer.LAST_MODIFIED, ContainerValueType.Int64Type).getValue().getInt64Value();
		logger.fine("Read lastModified property " + lastModified);
	}
	
	public void restoreFileData(IImageReader imageReader) throws IOException {
		// Go back and copy
		restoreToPath(this.fileName, this.length, this.lastModified, imageReader);
	}
	
	protected void restoreToPath(String name, int length, long lastModified, IImageReader imageReader) throws IOException {
		// Go back and copy
		File file = new File(name);
		logger.fine("Restoring file to " + name);

		if (file.exists() && !file.delete()){
			// we failed to delete..MANUALLY skip ahead to the next field
			imageReader.skip(length);
			throw new ReadOnlyException("Unable to delete file: " + name);
		}

		try {
			createFilePath(file);
			file.createNewFile();
		}
		catch (IOException e1){
			// we failed to create..MANUALLY skip ahead to the next field
			imageReader.skip(length);
			throw new ReadOnlyException("Unable to create file for restore: " + name);
		}
		catch (SecurityException e2){
			// we failed to create..MANUALLY skip ahead to the next field
			imageReader.skip(length);
			throw new ReadOnlyException("Unable to create file for restore: " + name);
		}

		FileOutputStream fos = new FileOutputStream(file);
		try {
			StreamImageWriter fileWriter = new StreamImageWriter(fos);

			// Support a chunked field reader.
			long bytesWritten = ImageCopy.copyBytes(imageReader, fileWriter, length);
			logger.fine("Wrote restore file of " + bytesWritten + " bytes");
		} finally {
			fos.close();
		}

		file.setLastModified(lastModified);
	}
	
	public int expectedNumberOfProperties() {
		return 3;
	}

	public int getLength() {
		return this.length;
	}
	
	private void createFilePath(File file) throws IOException,SecurityException {
		String path = file.getCanonicalPath();

		// strip out the file name
		int index = path.lastIndexOf('/');  // should be a '/'
		String sub_path = path.substring(0, index);
		logger.fine("File path is " + sub_path);
		File f = new File(sub_path);

		f.mkdirs();
	}
}
