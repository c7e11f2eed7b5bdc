/*
 * Checked exception that LogCatReader throws when the diagnostics file can't be written, logcat
 * can't be read, or streams fail to close.
 */
package com.belvirix.backup.logcatreader;

public class LogCatReaderException extends Exception {
	private static final long serialVersionUID = 7810886559331236089L;

	public LogCatReaderException() {
		super();
	}

	public LogCatReaderException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public LogCatReaderException(String detailMessage) {
		super(detailMessage);
	}

	public LogCatReaderException(Throwable throwable) {
		super(throwable);
	}
}
