package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 4; the no-argument constructor sets the text
 * getMessage returns.
 */
public class TCFServerErrorException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFServerErrorException() {
		message = "Server error.";
	}
	
	public TCFServerErrorException(String detailMessage) {
		super(detailMessage);
	}

	public TCFServerErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFServerErrorException(Throwable throwable) {
		super(throwable);
	}

}
