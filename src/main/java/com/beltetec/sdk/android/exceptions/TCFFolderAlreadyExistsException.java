package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 404; the no-argument constructor sets the
 * text getMessage returns.
 */
public class TCFFolderAlreadyExistsException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFFolderAlreadyExistsException() {
		message = "Folder already exists.";
	}
	
	public TCFFolderAlreadyExistsException(String detailMessage) {
		super(detailMessage);
	}

	public TCFFolderAlreadyExistsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFFolderAlreadyExistsException(Throwable throwable) {
		super(throwable);
	}

}
