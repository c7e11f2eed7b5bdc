/*
 * Carries the HTTP status of a failed upload response and, optionally, its headers. UploadThread
 * reads the status as the final upload status and, for 503, reads Retry-After from the headers to
 * delay the retry.
 */
package com.belvirix.online.service;

import com.google.api.client.http.HttpHeaders;

public class UploaderHttpResponseException extends UploaderException {
	private int httpStatus;
	
	/**
	 * Stays null unless one of the two constructors taking headers is used.
	 */
	private HttpHeaders responseHeaders; 
	
	public UploaderHttpResponseException(int httpStatus) {
		super();
		this.httpStatus = httpStatus;
	}
	
	public UploaderHttpResponseException(int httpStatus, HttpHeaders responseHeaders) {
		super();
		this.httpStatus = httpStatus;
		this.responseHeaders = responseHeaders;
	}
	
	public UploaderHttpResponseException(int httpStatus, Throwable throwable) {
		super(throwable);
		this.httpStatus = httpStatus;
	}
	
	public UploaderHttpResponseException(int httpStatus, String detailMessage) {
		super(detailMessage);
		this.httpStatus = httpStatus;
	}
	
	public UploaderHttpResponseException(int httpStatus, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.httpStatus = httpStatus;
	}
	
    public UploaderHttpResponseException(int httpStatus, HttpHeaders responseHeaders, 
			String detailMessage) {
		super(detailMessage);
		this.httpStatus = httpStatus;
		this.responseHeaders = responseHeaders;
	}
    
    public int getHttpStatus() {
    	return httpStatus;
    }
    
    /**
     * Callers test this before getResponseHeaders, since a null means no Retry-After can be read.
     */
    public boolean hasResponseHeaders() {
    	return responseHeaders != null;
    }
    
    public HttpHeaders getResponseHeaders() {
    	return responseHeaders;
    }
}
