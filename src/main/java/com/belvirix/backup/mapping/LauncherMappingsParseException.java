/*
 * Checked error raised when the mappings XML breaks a structural rule.
 */
package com.belvirix.backup.mapping;

public class LauncherMappingsParseException extends Exception {
	public LauncherMappingsParseException(String message) {
		super(message);
	}
}
