package com.beltetec.sdk.android.exceptions;

/**
 * Thrown by HttpResponseUtil for API error code 5; the no-argument constructor sets the text
 * getMessage returns.
 */
public class TCFMissingDeviceIdException extends TitansCloudFilesException {
	private static final long serialVersionUID = 1L;

	public TCFMissingDeviceIdException() {
		message = "Missing deviceId.";
	}

	public TCFMissingDeviceIdException(String detailMessage) {
		super(detailMessage);
	}

	public TCFMissingDeviceIdException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TCFMissingDeviceIdException(Throwable throwable) {
		super(throwable);
	}

}
