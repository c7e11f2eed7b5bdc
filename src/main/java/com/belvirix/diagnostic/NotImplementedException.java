package com.belvirix.diagnostic;

/**
 * Thrown by a method that this implementation does not provide.
 */
public class NotImplementedException extends UnsupportedOperationException {
	private static final long serialVersionUID = 1L;
}
