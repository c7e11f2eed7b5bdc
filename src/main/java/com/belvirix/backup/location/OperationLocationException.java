package com.belvirix.backup.location;

/**
 * Checked exception for a failure at an operation location, such as an IO or service error while
 * listing, reading or writing image files.
 */
public class OperationLocationException extends Exception {

	private static final long serialVersionUID = -2841567709132865904L;

	public OperationLocationException() {
	}

	public OperationLocationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public OperationLocationException(String detailMessage) {
		super(detailMessage);
	}

	public OperationLocationException(Throwable throwable) {
		super(throwable);
	}

}
