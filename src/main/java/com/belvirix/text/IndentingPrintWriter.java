/*
 * Every write path goes through writeIndent, which emits the indent only while atLineStart is set.
 * println sets the flag again, so the indent appears once at the start of each line, not before
 * every write.
 */
package com.belvirix.text;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that starts every line with the current indent; increaseIndent adds one
 * singleIndent, decreaseIndent takes one away.
 */
public class IndentingPrintWriter extends PrintWriter {
	private final String singleIndent;
	private final StringBuilder indent = new StringBuilder();
	private boolean atLineStart = true;

	public IndentingPrintWriter(Writer writer, String singleIndent) {
		super(writer);
		this.singleIndent = singleIndent;
	}

	public void increaseIndent() {
		indent.append(singleIndent);
	}

	public void decreaseIndent() {
		// Removes singleIndent's length from the front, which drops one level because the indent
		// is built only from copies of singleIndent. At zero depth nothing is removed.
		indent.delete(0, singleIndent.length());
	}

	/**
	 * Prints "key=value " on the current line.
	 */
	public void printPair(String key, Object value) {
		print(key + "=" + value + " ");
	}

	@Override
	public void println() {
		super.println();
		atLineStart = true;
	}

	@Override
	public void write(int c) {
		writeIndent();
		super.write(c);
	}

	@Override
	public void write(char[] buffer, int offset, int count) {
		writeIndent();
		super.write(buffer, offset, count);
	}

	@Override
	public void write(String text, int offset, int count) {
		writeIndent();
		super.write(text, offset, count);
	}

	private void writeIndent() {
		if (atLineStart) {
			atLineStart = false;
			// atLineStart is cleared before the indent is written, so the indent text is not
			// itself indented.
			super.write(indent.toString(), 0, indent.length());
		}
	}
}
