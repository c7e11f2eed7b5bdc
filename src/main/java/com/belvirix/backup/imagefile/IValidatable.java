/*
 * Implemented by objects that check themselves and report a bad image with
 * ImageFileFormatException.
 */
package com.belvirix.backup.imagefile;

public interface IValidatable {
    void validate() throws ImageFileFormatException;
}
