/*
 * Checked exception built from a message alone, with no cause.
 */
package com.belvirix.diagnostics;

public class OperationComponentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public OperationComponentException (String msg){
		super (msg);
	}
}
