package com.belvirix.text;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	/**
	 * True for null or a zero-length sequence.
	 */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * True for null, empty, or whitespace only.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Pads text on the left with repeats of padding until it is size characters long; longer text
	 * is returned unchanged. For example ("7", 2, "0") gives "07".
	 */
	public static String leftPad(String text, int size, String padding) {
		StringBuilder padded = new StringBuilder();
		int padLength = size - text.length();
		while (padded.length() < padLength) {
			padded.append(padding);
		}
		padded.setLength(Math.max(padLength, 0));
		return padded.append(text).toString();
	}

	/**
	 * Splits text at any of the separator characters. Runs of separators count as one and give no
	 * empty parts, so ("a  b", " ") gives {"a", "b"}.
	 */
	public static String[] split(String text, String separatorChars) {
		List<String> parts = new ArrayList<String>();
		int start = -1;
		for (int i = 0; i < text.length(); i++) {
			boolean separator = separatorChars.indexOf(text.charAt(i)) >= 0;
			if (separator && start >= 0) {
				parts.add(text.substring(start, i));
				start = -1;
			} else if (!separator && start < 0) {
				start = i;
			}
		}
		if (start >= 0) {
			parts.add(text.substring(start));
		}
		return parts.toArray(new String[parts.size()]);
	}
}
