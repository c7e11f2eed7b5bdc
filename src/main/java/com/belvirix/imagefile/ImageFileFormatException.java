/*
 * Checked exception carrying only a message, thrown by the type checks and validation in this
 * package.
 */
package com.belvirix.imagefile;

public class ImageFileFormatException extends Exception {
	private static final long serialVersionUID = 8542308616972307141L;
	
	public ImageFileFormatException(String message){
		super(message);
	}
}
