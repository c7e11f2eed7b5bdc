package com.belvirix.backup.location;

/**
 * Signals that a location rejected the credentials or the session token. Callers can catch it
 * separately from other OperationLocationException cases.
 */
public class OperationLocationAuthenticationException extends OperationLocationException {

	private static final long serialVersionUID = 4379910237718592468L;

	public OperationLocationAuthenticationException() {
	}

	public OperationLocationAuthenticationException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public OperationLocationAuthenticationException(String detailMessage) {
		super(detailMessage);
	}

	public OperationLocationAuthenticationException(Throwable throwable) {
		super(throwable);
	}

}
