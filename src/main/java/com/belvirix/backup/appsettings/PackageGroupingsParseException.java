/*
 * Checked error for package groupings XML that cannot be loaded or parsed. The constructors only
 * forward the message and cause to Exception.
 */
package com.belvirix.backup.appsettings;

public class PackageGroupingsParseException extends Exception {
	public PackageGroupingsParseException() {
	}

	public PackageGroupingsParseException(String detailMessage) {
		super(detailMessage);
	}

	public PackageGroupingsParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PackageGroupingsParseException(Throwable throwable) {
		super(throwable);
	}
}
