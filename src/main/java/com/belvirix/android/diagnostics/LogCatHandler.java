package com.belvirix.android.diagnostics;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Writes java.util.logging records to LogCat. Every record the logger passes on is written: the
 * logger's level does the filtering, not Log.isLoggable.
 */
public class LogCatHandler extends Handler {

	private final String tag;

	/**
	 * With a null tag, each record is tagged with the name of the logger that made it.
	 */
	public LogCatHandler(String tag) {
		this.tag = tag;
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}

		String message = getFormatter().formatMessage(record);
		if (record.getThrown() != null) {
			message = message + '\n' + Log.getStackTraceString(record.getThrown());
		}
		Log.println(getPriority(record.getLevel()), tag != null ? tag : record.getLoggerName(), message);
	}

	/**
	 * SEVERE is an error, WARNING a warning, INFO info, CONFIG and FINE debug, finer levels verbose.
	 */
	private static int getPriority(Level level) {
		int value = level.intValue();
		if (value >= Level.SEVERE.intValue()) {
			return Log.ERROR;
		} else if (value >= Level.WARNING.intValue()) {
			return Log.WARN;
		} else if (value >= Level.INFO.intValue()) {
			return Log.INFO;
		} else if (value >= Level.FINE.intValue()) {
			return Log.DEBUG;
		}
		return Log.VERBOSE;
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
