/*
 * Checked exception for Dropbox client failures that can optionally carry an HTTP status code.
 */
package com.dropbox.client;

public class DropboxException extends Exception {
    private static final long serialVersionUID = 8301105713811991522L;
    
    public DropboxException() { }

    public DropboxException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DropboxException(String detailMessage) {
        super(detailMessage);
    }

    public DropboxException(Throwable throwable) {
        super(throwable);
    }
    
    /**
     * Null unless the (String, int) constructor was used.
     */
    Integer httpStatusCode;
    
    public DropboxException(String errorText, int statusCode) {
    	this(errorText);
    	httpStatusCode = statusCode;
    }
    
    public boolean hasHttpStatusCode() {
    	return httpStatusCode != null;
    }

    /**
     * Unboxes the stored code, so call hasHttpStatusCode first; when no code is set, this throws
     * NullPointerException.
     */
    public int getHttpStatusCode() {
    	return httpStatusCode;
    }
}
