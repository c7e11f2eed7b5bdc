/*
 * Checked exception holding just a message; no cause is attached.
 */
package com.belvirix.diagnostics;

public class RestoreComponentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RestoreComponentException (String msg){
		super (msg);
	}
}
