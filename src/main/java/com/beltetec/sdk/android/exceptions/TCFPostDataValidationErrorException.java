/*
 * Checked exception that HttpResponseUtil throws for API error code 6; the no-argument constructor
 * sets the message field that getMessage returns instead of the detail message.
 */
package com.beltetec.sdk.android.exceptions;

public class TCFPostDataValidationErrorException extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFPostDataValidationErrorException() {
		message = "Invalid post data.";
	}
	
	public TCFPostDataValidationErrorException(String detailMessage) {
		super(detailMessage);
	}

	public TCFPostDataValidationErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFPostDataValidationErrorException(Throwable throwable) {
		super(throwable);
	}


}
