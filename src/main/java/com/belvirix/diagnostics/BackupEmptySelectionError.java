/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.belvirix.diagnostics;

public class BackupEmptySelectionError extends Exception
{
	private static final long serialVersionUID = 5299836133209534393L;

	public BackupEmptySelectionError (String msg){
		super (msg);
	}
}
