package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 206; the no-argument constructor sets the
 * text getMessage returns.
 */
public class TCFRepositoryNotFoundException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFRepositoryNotFoundException() {
		message = "Repository not found";
	}
	
	public TCFRepositoryNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public TCFRepositoryNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFRepositoryNotFoundException(Throwable throwable) {
		super(throwable);
	}
}
