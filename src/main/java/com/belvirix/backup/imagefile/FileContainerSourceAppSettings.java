/*
 * Describes an app settings file for backup. The constructor records the file name, length,
 * package name, version name and version code as container properties and opens the file for
 * reading. close releases that stream.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileContainerSourceAppSettings implements IFileContainerSource {
	private Properties properties;
	private FileInputStream fileInputStream;
	private int length;

	public final static String PACKAGE_NAME = "package_name";
	public final static String VERSION_NAME = "version_name";
	public final static String VERSION_CODE = "version_code";
			
	public FileContainerSourceAppSettings(String fileName, String pkgName, String versionName, int versionCode) throws FileNotFoundException {
		File file = new File(fileName);
		// The file length is cast to int to match the Int32 length property.
		this.length = (int)file.length();

		this.properties = new Properties();

		this.properties.addProperty("filename", new PropertyValue(fileName));
		this.properties.addProperty("length", new PropertyValue(this.length));
		this.properties.addProperty(PACKAGE_NAME, new PropertyValue(pkgName));
		this.properties.addProperty(VERSION_NAME, new PropertyValue(versionName));
		this.properties.addProperty(VERSION_CODE, new PropertyValue(versionCode));
		// Opened last, so a missing file throws FileNotFoundException from the constructor.
		this.fileInputStream = new FileInputStream(file);
	}
	
	public int getLength() {
		return this.length;
	}

	public Properties getProperties() {
		return this.properties;
	}

	public InputStream getStream() {
		return this.fileInputStream;
	}

	public void close() {
		IOUtils.closeQuietly(this.fileInputStream);
	}
}
