/*
 * Holds a password for subclasses; it is null until setPassword stores it as given.
 */
package com.belvirix.backup.progress;

public class OperationRemoteProgress {
	protected String password = null;
	
	public void setPassword(String password) {
		this.password = password;
	}
}
