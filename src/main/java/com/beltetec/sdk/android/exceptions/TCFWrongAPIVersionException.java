package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 2; the no-argument constructor sets the text
 * getMessage returns.
 */
public class TCFWrongAPIVersionException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFWrongAPIVersionException() {
		message = "Wrong API version.";
	}
	
	public TCFWrongAPIVersionException(String detailMessage) {
		super(detailMessage);
	}

	public TCFWrongAPIVersionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFWrongAPIVersionException(Throwable throwable) {
		super(throwable);
	}

}
