package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 405; the no-argument constructor sets the
 * text getMessage returns.
 */
public class TCFFileAlreadyExistsException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFFileAlreadyExistsException() {
		message = "File already exists.";
	}
	
	public TCFFileAlreadyExistsException(String detailMessage) {
		super(detailMessage);
	}

	public TCFFileAlreadyExistsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFFileAlreadyExistsException(Throwable throwable) {
		super(throwable);
	}
	
	

}
