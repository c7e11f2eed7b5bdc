package com.belvirix.backup.provider.restore;

/**
 * A restore provider failed; the cause says why.
 */
public class RestoreProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public RestoreProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
