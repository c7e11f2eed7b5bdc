/*
 * Restores an application file from an image entry. readProperties reads five properties in a
 * fixed order and stores them; restoreFileData then writes the following length bytes of the
 * reader to the stored filename. When the file cannot be replaced or created, the method still
 * tries to advance the reader past those bytes before throwing ReadOnlyException, so the reader is
 * left at the next entry. The package and version values are only kept and exposed through
 * getters.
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

public class FileContainerDestinationAppSettings implements IFileContainerDestination {
	private static Logger logger = 
		Logger.getLogger(FileContainerDestinationAppSettings.class.getName());

	private String fileName;
	private String packageName;
	private String versionName;
	private int versionCode;
	private int length;

	@Override
	public void readProperties(ContainerReader containerReader)
			throws ImageFileFormatException, IOException {

		// Properties are requested in the order filename, length, package_name, version_name,
		// version_code, which the image must follow; expectedNumberOfProperties reports the same
		// count of five.
		Property property = containerReader.
							readVerfiedProperty(FileContainer.FILENAME, 
												ContainerValueType.StringType);
		fileName = property.getValue().getStringValue();
		logger.fine("Read filename property " + fileName);
				
		property = containerReader.readVerfiedProperty(FileContainer.LENGTH, 
													   ContainerValueType.Int32Type);
		length = property.getValue().getInt32Value();
		logger.fine("Read length property " + length);

		property = containerReader.readVerfiedProperty("package_name", 
				   									   ContainerValueType.StringType);
		packageName = property.getValue().getStringValue();
		logger.fine("Read packageName property " + packageName);

		property = containerReader.readVerfiedProperty("version_name", 
				   									   ContainerValueType.StringType);
		versionName = property.getValue().getStringValue();
		logger.fine("Read versionName property " + versionName);

		property = containerReader.readVerfiedProperty("version_code", 
				   									   ContainerValueType.Int32Type);
		versionCode = property.getValue().getInt32Value();
		logger.fine("Read versionCode property " + versionCode);
	}

	@Override
	public int expectedNumberOfProperties() {
		return 5;
	}

	@Override
	public void restoreFileData(IImageReader imageReader) throws IOException {
		restoreToPath(fileName, length, imageReader);
	}

	protected void restoreToPath(final String fileName, 
								 final int length, 
								 final IImageReader imageReader) 
									throws IOException {
		File file = new File(fileName);
		
		logger.fine("Restoring file to " + fileName);

		// If an existing file cannot be deleted, the entry's bytes are skipped before throwing; if
		// that skip fails as well, the same ReadOnlyException is thrown, so the reader position is
		// then unknown.
		if(file.exists() && !file.delete()){
			try	{
				imageReader.skip(length);
			} catch(Exception e) {
				throw new ReadOnlyException("Unable to delete file: " + fileName);
			}
			throw new ReadOnlyException("Unable to delete file: " + fileName);
		} else {
			// Parent directories are made first so createNewFile can succeed; any of the three
			// failures skips the data and becomes a ReadOnlyException.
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
				// A missing file is reported as such; other write errors are passed on
				final boolean noFileFound = (e instanceof FileNotFoundException || (e.getCause() != null && e.getCause() instanceof FileNotFoundException));
				// A FileNotFoundException, direct or as the cause, becomes ReadOnlyException;
				// other IOExceptions are rethrown unchanged after the stream is closed.
				if(noFileFound) {
					if(e instanceof FileNotFoundException) {
						// the file could not be opened, so none of its data was read: skip it
						imageReader.skip(length);
					}
					throw new ReadOnlyException("Unable to restore file, file can not be found: " + fileName);
				}
				throw e;
			} finally {
				if(fileStream!=null) {
					fileStream.close();
				}
			}
		}
	}

	@Override
	public int getLength() {
		return length;
	}
	
	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPackageName() {
		return packageName;
	}

	private void createFilePath(File file) throws IOException, SecurityException {
		String canonicalPath = file.getCanonicalPath();

		// The parent is the canonical path up to its last '/', e.g. /sdcard/a/b.txt gives
		// /sdcard/a.
		int lastIndexOfSlash = canonicalPath.lastIndexOf('/');

		logger.fine("File path is " + canonicalPath.substring(0, lastIndexOfSlash));

		File parentDirectory = new File(canonicalPath.substring(0, lastIndexOfSlash));
		// The result of mkdirs is not checked; if the directory is still missing, createNewFile
		// fails and the caller reports it.
		parentDirectory.mkdirs();
	}
}
