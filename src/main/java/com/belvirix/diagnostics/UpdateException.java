package com.belvirix.diagnostics;

import java.io.IOException;

/**
 * Checked exception for a failed update check; the two-argument form keeps the I/O cause.
 */
public class UpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpdateException(String msg)
	{
		super(msg);
	}

	public UpdateException(String msg, IOException cause)
	{
		super(msg, cause);
	}
}
