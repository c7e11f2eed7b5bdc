/*
 * Restores a plain file from an image entry and stamps it with its stored modification time.
 * readProperties reads filename, length and last_modified in that order; restoreFileData then
 * copies the following length bytes from the reader into that file. A file that cannot be deleted
 * or created leads to the data being skipped and a ReadOnlyException, so the reader moves on to
 * the next entry.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;
import com.belvirix.diagnostic.ReadOnlyException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

public class FileContainerDestinationFile implements IFileContainerDestination {
	private static Logger logger = 
		Logger.getLogger(FileContainerDestinationFile.class.getName());

	private String fileName;
	private long lastModified;
	private int length;

	@Override
	public void readProperties(ContainerReader containerReader)
			throws ImageFileFormatException, IOException {

		// The three reads must match the image's property order, and their count matches
		// expectedNumberOfProperties.
		Property property = containerReader.readVerfiedProperty(FileContainer.FILENAME, ContainerValueType.StringType);
		fileName = property.getValue().getStringValue();
		logger.fine("Read filename property " + fileName);
				
		property = containerReader.readVerfiedProperty(FileContainer.LENGTH,ContainerValueType.Int32Type);
		length = property.getValue().getInt32Value();
		logger.fine("Read length property " + length);

		property = containerReader.readVerfiedProperty(FileContainer.LAST_MODIFIED,ContainerValueType.Int64Type);
		lastModified = property.getValue().getInt64Value();
		logger.fine("Read lastModified property " + lastModified);
	}

	@Override
	public int expectedNumberOfProperties() {
		return 3;
	}

	@Override
	public void restoreFileData(IImageReader imageReader) throws IOException {
		restoreToPath(fileName, length, lastModified, imageReader);
	}

	protected void restoreToPath(final String fileName, final int length, final long lastModified, final IImageReader imageReader) 
				throws IOException {
		File file = new File(fileName);
		
		logger.fine("Restoring file to " + fileName);

		// An existing file is replaced: it is deleted first, and if that fails the data is skipped
		// and nothing is written.
		if(file.exists() && !file.delete()){
			try	{
				imageReader.skip(length);
			} catch(Exception e) {
				throw new ReadOnlyException("Unable to delete file: " + fileName);
			}
			throw new ReadOnlyException("Unable to delete file: " + fileName);
		} else {
			try {
				createFilePath(file);
				file.createNewFile();
			} catch(IOException e) {
				imageReader.skip(length);
				throw new ReadOnlyException("Unable to create file for restore: " + fileName);
			} catch (NoSuchElementException e) {
				imageReader.skip(length);
				throw new ReadOnlyException("Unable to create file for restore: " + fileName);
			} catch (SecurityException e) {
				imageReader.skip(length);
				throw new ReadOnlyException("Unable to create file for restore: " + fileName);
			}
			
			FileOutputStream fileStream = null;
			try {
				fileStream = new FileOutputStream(file);
				
				StreamImageWriter fileWriter = new StreamImageWriter(fileStream);
				
				long bytesWritten = ImageCopy.copyBytes(imageReader, 
												   fileWriter, 
												   length);
				
				logger.fine("Wrote restore file of " + bytesWritten + " bytes");
			} catch (IOException e) {
				// A missing file is reported specially; other write errors are rethrown
				final boolean noFileFound = (e.getCause() != null && e.getCause() instanceof FileNotFoundException);
				if(noFileFound) {
					throw new ReadOnlyException("Unable to restore file, file can not be found: " + fileName);
				}
				throw e;
				
			} finally {
				// The stream is null when the FileOutputStream constructor threw; this block,
				// including the timestamp update, also runs after a failed or partial copy.
				if(fileStream!=null) {
					fileStream.close();
				}
				// Set after writing, otherwise the write would overwrite the timestamp
				file.setLastModified(lastModified);
			}
		}
	}

	@Override
	public int getLength() {
		return length;
	}

	private void createFilePath(File file) throws IOException, SecurityException {
		String canonicalPath = file.getCanonicalPath();

		// The parent directory is the canonical path cut at its last '/', then created with
		// mkdirs, whose result is ignored.
		int lastIndexOfSlash = canonicalPath.lastIndexOf('/');

		logger.fine("File path is " + canonicalPath.substring(0, lastIndexOfSlash));

		File parentDirectory = new File(canonicalPath.substring(0, lastIndexOfSlash));
		parentDirectory.mkdirs();
	}
	
	public String getFileName() {
		return fileName;
	}
}
