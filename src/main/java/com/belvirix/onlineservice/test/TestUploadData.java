/*
 * Serializable settings that script a simulated upload: how long to stall, which error to raise,
 * how many failing attempts to allow, and whether the last attempt succeeds. Each instance gets a
 * random UUID as its identity, and that field is serialised with it, so every deserialised copy
 * maps to the same tracking row.
 */
package com.belvirix.onlineservice.test;

import java.io.Serializable;
import java.util.UUID;

public class TestUploadData implements Serializable {
	public static final int ERROR_TYPE_NO_ERROR					= 0;
	public static final int ERROR_TYPE_CONNECTION_EXCEPTION	 		= 1;
	public static final int ERROR_TYPE_SERVICE_UNAVAILABLE		 	= 2;	
	public static final int ERROR_TYPE_OTHER					 	= 3;	
	
	private static final long serialVersionUID = 8479081771582015582L;
	private long delay;
	private int errorType;
	private String uuid;
	private boolean successAfterRetries;
	private int retries;
	
	public TestUploadData() {
		uuid = UUID.randomUUID().toString();
		// The default of one means the first attempt fails and the second attempt is the final
		// run.
		retries = 1;
	}
	
	public boolean isValid() {
		// any reason why it shouldn't be valid?
		return true;
	}
	
	public void setDelay(long delay) {
		this.delay = delay;
	}

	public long getDelay() {
		return delay;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public int getErrorType() {
		return errorType;
	}

	public String getId() {
		return uuid;
	}

	public void setSuccessfulAfterRetries(boolean success) {
		this.successAfterRetries = success;
	}

	public boolean isSuccessfulAfterRetries() {
		return successAfterRetries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}
	
	public int getRetries() {
		return retries;
	}
	
	public boolean simulateError() {
		// Any nonzero errorType counts as an error, including values outside the four constants.
		return errorType != ERROR_TYPE_NO_ERROR;
	}
}
