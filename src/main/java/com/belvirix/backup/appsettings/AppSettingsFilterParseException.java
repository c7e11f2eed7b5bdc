/*
 * Checked error raised when the AppSettingsFilter XML breaks a rule or cannot be read. The four
 * constructors only pass the message and cause to Exception.
 */
package com.belvirix.backup.appsettings;

public class AppSettingsFilterParseException extends Exception {
	public AppSettingsFilterParseException() {
	}

	public AppSettingsFilterParseException(String detailMessage) {
		super(detailMessage);
	}

	public AppSettingsFilterParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppSettingsFilterParseException(Throwable throwable) {
		super(throwable);
	}
}
