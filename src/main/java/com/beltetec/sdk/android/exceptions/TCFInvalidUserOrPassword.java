package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 102; the no-argument constructor sets the
 * text getMessage returns.
 */
public class TCFInvalidUserOrPassword extends TitansCloudFilesException {

	private static final long serialVersionUID = 1L;

	public TCFInvalidUserOrPassword() {
		message = "Invalid username or password.";
	}
	
	public TCFInvalidUserOrPassword(String detailMessage) {
		super(detailMessage);
	}

	public TCFInvalidUserOrPassword(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFInvalidUserOrPassword(Throwable throwable) {
		super(throwable);
	}


}
