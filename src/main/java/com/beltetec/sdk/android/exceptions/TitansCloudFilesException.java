package com.beltetec.sdk.android.exceptions;

public class TitansCloudFilesException extends Exception {

	private static final long serialVersionUID = 1L;
	
	protected String message = "";
	
	public TitansCloudFilesException() {
		super();
	}
	
	public TitansCloudFilesException(String detailMessage) {
		super(detailMessage);
	}

	public TitansCloudFilesException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TitansCloudFilesException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Returns the message field that subclasses' no-argument constructors fill, else the detail
	 * message handed to Exception.
	 */
	@Override
	public String getMessage() {
		return this.message.isEmpty() ? super.getMessage() : this.message;
	}

}
