/*
 * Checked exception that carries only a message, never a cause.
 */
package com.belvirix.diagnostics;

public class BackupComponentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BackupComponentException (String msg){
		super (msg);
	}
}
