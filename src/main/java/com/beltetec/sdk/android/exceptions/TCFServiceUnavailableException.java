package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 0; the no-argument constructor sets the text
 * getMessage returns.
 */
public class TCFServiceUnavailableException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFServiceUnavailableException() {
		message = "Service unavailable.";
	}
	
	public TCFServiceUnavailableException(String detailMessage) {
		super(detailMessage);
	}

	public TCFServiceUnavailableException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFServiceUnavailableException(Throwable throwable) {
		super(throwable);
	}

}
