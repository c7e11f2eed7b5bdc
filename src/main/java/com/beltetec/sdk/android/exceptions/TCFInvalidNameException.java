package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 408; the no-argument constructor sets the
 * text getMessage returns.
 */
public class TCFInvalidNameException extends TitansCloudFilesException {
	
	private static final long serialVersionUID = 1L;

	public TCFInvalidNameException() {
		message = "Invalid name.";
	}
	
	public TCFInvalidNameException(String detailMessage) {
		super(detailMessage);
	}

	public TCFInvalidNameException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFInvalidNameException(Throwable throwable) {
		super(throwable);
	}

}
