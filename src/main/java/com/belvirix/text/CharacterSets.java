package com.belvirix.text;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the charsets that MMS parts identify by their IANA MIBenum number.
 */
public class CharacterSets {
	private static final Map<Integer, String> MIME_NAMES = new HashMap<Integer, String>();

	static {
		MIME_NAMES.put(0x00, "*");
		MIME_NAMES.put(0x03, "us-ascii");
		MIME_NAMES.put(0x04, "iso-8859-1");
		MIME_NAMES.put(0x05, "iso-8859-2");
		MIME_NAMES.put(0x06, "iso-8859-3");
		MIME_NAMES.put(0x07, "iso-8859-4");
		MIME_NAMES.put(0x08, "iso-8859-5");
		MIME_NAMES.put(0x09, "iso-8859-6");
		MIME_NAMES.put(0x0A, "iso-8859-7");
		MIME_NAMES.put(0x0B, "iso-8859-8");
		MIME_NAMES.put(0x0C, "iso-8859-9");
		MIME_NAMES.put(0x11, "shift_JIS");
		MIME_NAMES.put(0x6A, "utf-8");
		MIME_NAMES.put(0x07EA, "big5");
		MIME_NAMES.put(0x03E8, "iso-10646-ucs-2");
		MIME_NAMES.put(0x03F7, "utf-16");
	}

	/**
	 * Throws UnsupportedEncodingException for a number that is not in the table.
	 */
	public static String getMimeName(Integer mibEnum) throws UnsupportedEncodingException {
		String name = MIME_NAMES.get(mibEnum);
		if (name == null) {
			throw new UnsupportedEncodingException("Unknown charset number " + mibEnum);
		}
		return name;
	}
}
