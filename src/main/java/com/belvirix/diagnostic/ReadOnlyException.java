package com.belvirix.diagnostic;

/**
 * Thrown when a file or location cannot be written, deleted or created.
 */
public class ReadOnlyException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ReadOnlyException(String message) {
		super(message);
	}
}
