/*
 * Validate reports invalid state by throwing ImageFileFormatException.
 */
package com.belvirix.imagefile;

public interface IValidatable {
	void Validate() throws ImageFileFormatException;
}
