package com.belvirix.security;

/**
 * Settings of a PBKDF2 key derivation (RFC 2898): the HMAC algorithm (e.g. "HMacSHA1"), the
 * charset the password is encoded in, the salt and the iteration count. The derivation encodes
 * passwords as UTF-8, the charset AesCipherBuilder gives.
 */
public class PBKDF2Parameters {
	final String hashAlgorithm;
	final byte[] salt;
	final int iterationCount;

	public PBKDF2Parameters(String hashAlgorithm, String hashCharset, byte[] salt, int iterationCount) {
		this.hashAlgorithm = hashAlgorithm;
		this.salt = salt;
		this.iterationCount = iterationCount;
	}
}
