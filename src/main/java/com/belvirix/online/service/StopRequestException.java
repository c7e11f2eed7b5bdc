package com.belvirix.online.service;

/**
 * Raised by UploadThread when the upload must stop; finalStatus is the status the upload ends
 * with.
 */
public class StopRequestException extends Exception {
	public final int finalStatus;

	public StopRequestException(int finalStatus, String message) {
		super(message);
		this.finalStatus = finalStatus;
	}

	public StopRequestException(int finalStatus, String message, Throwable throwable) {
		super(message, throwable);
		this.finalStatus = finalStatus;
	}
}
