/*
 * Holds the property-name keys for file entries; the backup writes DATA last, and the destinations
 * read FILENAME, LENGTH and LAST_MODIFIED.
 */
package com.belvirix.backup.imagefile;

public class FileContainer extends ContainerBase {
	public static final String FILENAME = "filename";
	public static final String LENGTH = "length";
	public static final String DATA = "data";
	public static final String CONTENT_URI = "uri";
	public static final String LAST_MODIFIED = "last_modified";
	public static final String METADATA = "metadata";
	public static final String ORIGINAL_FILENAME = "original_filename";
}
