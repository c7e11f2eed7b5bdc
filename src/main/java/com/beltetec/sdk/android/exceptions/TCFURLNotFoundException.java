package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 3; the no-argument constructor sets the text
 * getMessage returns.
 */
public class TCFURLNotFoundException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFURLNotFoundException() {
		message = "URL not found.";
	}
	
	public TCFURLNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public TCFURLNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFURLNotFoundException(Throwable throwable) {
		super(throwable);
	}

}
