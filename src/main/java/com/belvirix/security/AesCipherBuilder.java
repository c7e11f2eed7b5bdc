/*
 * Builds AES ciphers in CBC mode from a salt plus either a password or a raw key, all set through
 * chained setters, and build turns them into an initialised Cipher. The setters' values stay on
 * the builder, so buildEncryptor and then buildDecryptor on one instance give a matching pair.
 * When both a password and a key are set, the password wins.
 */
package com.belvirix.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherBuilder {
	/**
	 * Iteration count for the key derivation; changing it changes every derived key and IV, so
	 * earlier ciphertext would no longer decrypt.
	 */
	private static final int NUM_ITERATIONS = 1000;
	/**
	 * 16 bytes, used as both the AES key length and the IV length.
	 */
	private static final int KEY_LENGTH = 16;
	
	private byte[] saltBytes;
	private String password;
	private byte[] keyBytes;
	
	/**
	 * No setter changes this, so the transformation is always "AES/CBC/" plus the padding.
	 */
	private String cipherMode = "CBC";
	private String padding = "PKCS5Padding";
	
	/**
	 * Replaces only the padding part of the transformation: "NoPadding" gives "AES/CBC/NoPadding".
	 */
	public AesCipherBuilder padding(String padding) {
		this.padding = padding;
		
		return this;
	}
	
	public AesCipherBuilder withSalt(byte[] salt) {
		this.saltBytes = salt;
		
		return this;
	}
	
	public AesCipherBuilder usingPassword(String password) {
		this.password = password;
		
		return this;
	}
	
	public AesCipherBuilder usingKey(byte[] keyBytes) {
		this.keyBytes = keyBytes;
		
		return this;
	}
	
	/**
	 * Checks run in order (salt, then presence of a secret, then a non-empty password), and each
	 * failure throws the unchecked InvalidParameterException before any crypto object is created.
	 */
	public Cipher build(int mode) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		if (saltBytes == null) {
			throw new InvalidParameterException("salt must be defined");
		}
		
		if (password == null && keyBytes == null) {
			throw new InvalidParameterException("password or keyBytes must be defined");
		}
		
		if (password != null && password.length() == 0) {
			throw new InvalidParameterException("password cannot be zero bytes");
		}
		
		byte[] iv = null;
		byte[] key = null;
		
		if (password != null) {
			PBKDF2Parameters params = new PBKDF2Parameters("HMacSHA1", "UTF-8", saltBytes, NUM_ITERATIONS);
			PBKDF2Engine keyGen = new PBKDF2Engine(params);
			
			// First half of the derived bytes is the key, second half the IV
			byte[] data = keyGen.deriveKey(password, KEY_LENGTH * 2);
			
			iv = new byte[KEY_LENGTH];
			key = new byte[KEY_LENGTH];
			
			// With KEY_LENGTH 16 the derivation returns 32 bytes: bytes 0 to 15 become the key and
			// bytes 16 to 31 the IV.
			System.arraycopy(data, 0, key, 0, KEY_LENGTH);
			System.arraycopy(data, KEY_LENGTH, iv, 0, KEY_LENGTH);
		} else {
			// In raw-key mode the salt is reused directly as the IV, so it must be exactly 16
			// bytes; password mode accepts a non-null salt of any length.
			if (saltBytes.length != KEY_LENGTH) {
				throw new InvalidParameterException("salt must be 16 bytes");
			}
			
			if (keyBytes.length != KEY_LENGTH) {
				throw new InvalidParameterException("key must be 16 bytes");
			}
			
			iv = saltBytes;
			key = keyBytes;
		}
		
		Cipher aesCipher = Cipher.getInstance("AES/" + cipherMode + "/" + padding);
		
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		
		// mode is a Cipher mode constant, such as those passed by buildEncryptor and
		// buildDecryptor.
		aesCipher.init(mode, keySpec, paramSpec);
		
		return aesCipher;
	}
	
	public Cipher buildDecryptor() throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		return this.build(Cipher.DECRYPT_MODE);
	}
	
	public Cipher buildEncryptor() throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		return this.build(Cipher.ENCRYPT_MODE);
	}
}
