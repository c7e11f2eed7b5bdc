/*
 * Checked exception that carries a message and the underlying exception, thrown from
 * ImageWalkerAction callbacks.
 */
package com.belvirix.backup.imagefile;

@SuppressWarnings("serial")
public class ImageWalkerException extends Exception {
    public ImageWalkerException(String message, Exception innerException) {
        super(message, innerException);
    }
}
