/*
 * Checked base type for uploader failures. UploadThread catches its subclasses first and turns any
 * other instance into an unknown-error stop.
 */
package com.belvirix.online.service;

/**
 * Error reported by an uploader while uploading.
 */
public class UploaderException extends Exception {
	
	public UploaderException() {super();}
	
	public UploaderException(Throwable throwable) {super(throwable);}
	
	public UploaderException(String detailMessage) {super(detailMessage);}
	
	public UploaderException(String detailMessage, Throwable throwable) {super(detailMessage, throwable);}
}
