package com.belvirix.backup.location;

/**
 * An expired credential exception signals that the credentials are still valid,
 * but the session token or similar has expired.
 */
public class OperationLocationCredentialsExpiredException extends OperationLocationAuthenticationException {

	/**
	 * It subclasses OperationLocationAuthenticationException, so handlers catching that type also
	 * receive expired-session cases.
	 */
	public OperationLocationCredentialsExpiredException() {
	}

	public OperationLocationCredentialsExpiredException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public OperationLocationCredentialsExpiredException(String detailMessage) {
		super(detailMessage);
	}

	public OperationLocationCredentialsExpiredException(Throwable throwable) {
		super(throwable);
	}	

}
