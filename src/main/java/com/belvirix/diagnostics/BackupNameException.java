/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.belvirix.diagnostics;

public class BackupNameException extends Exception
{
	private static final long serialVersionUID = -4960717873226297661L;

	public BackupNameException (String msg){
		super (msg);
	}
}
