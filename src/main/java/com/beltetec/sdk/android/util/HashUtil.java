/*
 * Computes MD5 digests and renders them as 32 lower-case hex characters. Strings are hashed in one
 * update over their UTF-8 bytes, and files are streamed through the digest in chunks. Both paths
 * share newDigest and toHex. Checked failures (a missing encoding or algorithm, an unreadable
 * file) are rethrown as IllegalStateException.
 */
package com.beltetec.sdk.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 *  MD5 hashes, as lower case hex strings, of strings (UTF-8) and of file contents.
 */

public class HashUtil {

	public static String getStringHash(String value) {
		try {
			MessageDigest digest = newDigest();
			digest.update(value.getBytes("UTF-8"));
			return toHex(digest.digest());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getFileHash(File file) {
		MessageDigest digest = newDigest();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			// Only the first read bytes of the buffer are fed, since the last chunk is usually
			// shorter than 8192.
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		} finally {
			// in stays null when opening the file failed, and then there is nothing to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return toHex(digest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		// Two hex characters per byte, so an MD5 digest of 16 bytes gives 32.
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking maps the signed byte to 0..255, so -1 prints as "ff" and 10 as "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
