/*
 * A separate subtype of OperationLocationException that callers can catch on its own; each
 * constructor simply forwards its message and cause to the parent.
 */
package com.belvirix.backup.location;

public class OperationLocationConnectionException extends OperationLocationException {

	public OperationLocationConnectionException() {
	}

	public OperationLocationConnectionException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public OperationLocationConnectionException(String detailMessage) {
		super(detailMessage);
	}

	public OperationLocationConnectionException(Throwable throwable) {
		super(throwable);
	}

}
