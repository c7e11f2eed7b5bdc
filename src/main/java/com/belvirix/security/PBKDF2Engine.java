package com.belvirix.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Derives key bytes from a password with PBKDF2, using the platform's "PBKDF2With" + hash
 * algorithm key factory (PBKDF2WithHmacSHA1 for "HMacSHA1").
 */
public class PBKDF2Engine {
	private final PBKDF2Parameters parameters;

	public PBKDF2Engine(PBKDF2Parameters parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns length derived bytes; the same password and parameters always give the same bytes.
	 */
	public byte[] deriveKey(String password, int length) throws NoSuchAlgorithmException, InvalidKeyException {
		PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), parameters.salt, parameters.iterationCount, length * 8);
		try {
			return SecretKeyFactory.getInstance("PBKDF2With" + parameters.hashAlgorithm).generateSecret(keySpec).getEncoded();
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("Unable to derive a key from the password", e);
		} finally {
			keySpec.clearPassword();
		}
	}
}
