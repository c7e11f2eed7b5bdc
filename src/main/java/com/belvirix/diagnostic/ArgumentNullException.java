package com.belvirix.diagnostic;

/**
 * Thrown when a required argument is null; the message names the argument.
 */
public class ArgumentNullException extends Exception {
	private static final long serialVersionUID = 1L;

	public ArgumentNullException(String argumentName) {
		super(argumentName + " cannot be null");
	}
}
