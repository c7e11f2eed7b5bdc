package com.belvirix.codec;

/**
 * Base64 text of bytes (standard alphabet, with padding, on one line), as the encrypted password
 * is stored in the preferences.
 */
public class Base64 {
	public static String encodeBase64String(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Characters outside the Base64 alphabet, such as line breaks, are skipped; bad padding throws
	 * IllegalArgumentException.
	 */
	public static byte[] decodeBase64(String base64) {
		return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
	}
}
