package com.belvirix.diagnostic;

public class BinTools {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Two upper-case hex digits per byte, for example {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String bin2hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
		}
		return hex.toString();
	}
}
