/*
 * Checked exception built either from a message alone or from a message plus the underlying cause,
 * which getCause then returns.
 */
package com.belvirix.diagnostics;

public class OnlineProviderException extends Exception {

	private static final long serialVersionUID = -3071545756774619502L;

	public OnlineProviderException(String msg)
	{
		super(msg);
	}

	public OnlineProviderException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
