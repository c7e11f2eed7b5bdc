package com.belvirix.online.service;

/**
 * Signals that the upload should be retried later; carries the status
 * to use once no more retries are allowed.
 */
public class UploaderRetryException extends UploaderException {
	private int statusCode;
	
	/**
	 * The status code becomes the final status only once 5 failures are counted; before that the
	 * upload is retried with 194.
	 */
	public UploaderRetryException(int statusCode, Exception parent) {
		super(parent);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
