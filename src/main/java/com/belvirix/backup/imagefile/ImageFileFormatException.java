/*
 * Checked exception raised when image data has an invalid or unknown format.
 */
package com.belvirix.backup.imagefile;

public class ImageFileFormatException extends Exception {

	private static final long serialVersionUID = 8542308616972307141L;

	public ImageFileFormatException(String message) {
		super(message);
	}

}
