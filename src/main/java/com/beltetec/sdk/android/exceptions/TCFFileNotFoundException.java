package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 403; the no-argument constructor sets the
 * text getMessage returns.
 */
public class TCFFileNotFoundException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFFileNotFoundException() {
		message = "File not found.";
	}
	
	public TCFFileNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public TCFFileNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFFileNotFoundException(Throwable throwable) {
		super(throwable);
	}

}
