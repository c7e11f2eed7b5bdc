/*
 * Checked exception that HttpResponseUtil throws for API error codes 1 and 307, carrying a fixed
 * text unless a detail message or cause is given.
 */
package com.beltetec.sdk.android.exceptions;

public class TCFDeviceAlreadyExistsException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFDeviceAlreadyExistsException() {
		// Fills the field that TitansCloudFilesException.getMessage prefers over the detail
		// message.
		message = "Device already exists.";
	}
	
	public TCFDeviceAlreadyExistsException(String detailMessage) {
		super(detailMessage);
	}

	public TCFDeviceAlreadyExistsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFDeviceAlreadyExistsException(Throwable throwable) {
		super(throwable);
	}
	

}
