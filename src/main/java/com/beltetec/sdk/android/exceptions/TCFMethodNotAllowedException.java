/*
 * Checked exception whose no-argument constructor sets the message field, which
 * TitansCloudFilesException.getMessage returns in place of the null Exception detail message.
 */
package com.beltetec.sdk.android.exceptions;

public class TCFMethodNotAllowedException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFMethodNotAllowedException() {
		message = "Method not allowed.";
	}
	
	public TCFMethodNotAllowedException(String detailMessage) {
		super(detailMessage);
	}

	public TCFMethodNotAllowedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFMethodNotAllowedException(Throwable throwable) {
		super(throwable);
	}

}
