/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.belvirix.diagnostics;

public class BackupFileException extends Exception
{
	private static final long serialVersionUID = -8590414405199203678L;

	public BackupFileException (String msg){
		super (msg);
	}
}
