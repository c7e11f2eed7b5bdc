package com.belvirix.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belvirix.security.AesCipherBuilder;
import com.belvirix.security.PBKDF2Engine;
import com.belvirix.security.PBKDF2Parameters;

import java.math.BigInteger;

import javax.crypto.Cipher;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {

	/**
	 * The stored text is standard Base64 ('+', '/', '=' padding) and reads back to the same bytes.
	 */
	@Test
	public void standardAlphabetWithPadding() {
		byte[] bytes = { (byte) 0xFB, (byte) 0xFF };

		assertEquals("+/8=", Base64.encodeBase64String(bytes));
		assertArrayEquals(bytes, Base64.decodeBase64("+/8="));
	}

	/**
	 * EncryptionManager stores the AES-encrypted password as Base64 text on one line and decrypts
	 * what it reads back.
	 */
	@Test
	public void encryptedPasswordRoundTrip() throws Exception {
		byte[] salt = "0123456789abcdef".getBytes("UTF-8");
		Cipher encryptor = new AesCipherBuilder().withSalt(salt).usingPassword("key").buildEncryptor();

		String stored = Base64.encodeBase64String(encryptor.doFinal(new byte[200]));
		assertFalse(stored.contains("\n"));

		Cipher decryptor = new AesCipherBuilder().withSalt(salt).usingPassword("key").buildDecryptor();
		assertArrayEquals(new byte[200], decryptor.doFinal(Base64.decodeBase64(stored)));
	}

	/**
	 * Keys are standard PBKDF2-HMAC-SHA1 (RFC 6070 vector), so existing encrypted backups open.
	 */
	@Test
	public void keyDerivationIsStandardPbkdf2() throws Exception {
		PBKDF2Parameters parameters = new PBKDF2Parameters("HMacSHA1", "UTF-8", "salt".getBytes("UTF-8"), 2);

		byte[] key = new PBKDF2Engine(parameters).deriveKey("password", 20);

		assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", String.format("%040x", new BigInteger(1, key)));
	}
}
