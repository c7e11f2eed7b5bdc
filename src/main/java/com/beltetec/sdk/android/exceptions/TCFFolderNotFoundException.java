package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 402; the no-argument constructor sets the
 * text getMessage returns.
 */
public class TCFFolderNotFoundException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFFolderNotFoundException() {
		message = "Folder not found.";
	}
	
	public TCFFolderNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public TCFFolderNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFFolderNotFoundException(Throwable throwable) {
		super(throwable);
	}

}
