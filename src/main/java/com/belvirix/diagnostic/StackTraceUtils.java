package com.belvirix.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {
	/**
	 * Describes the code that called the method calling callee(), for example
	 * "com.example.Screen.onResume(Screen.java:42)"; "unknown" when the stack is too short.
	 */
	public static String callee() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// 0 is this method, 1 the method asking, 2 its caller
		return stack.length > 2 ? stack[2].toString() : "unknown";
	}

	/**
	 * The throwable's printed stack trace, causes included.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		return writer.toString();
	}
}
