package com.belvirix.backup.settings;

/**
 * The fixed salt and key used for backup encryption. Both are 16 bytes, as AesCipherBuilder needs
 * for key encryption; the salt is also the salt for password encryption.
 */
public class PasswordEncryptionData {
	private static final byte[] SALT = {
		(byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x07, (byte) 0xe4, (byte) 0x28, (byte) 0xb6, (byte) 0x4f,
		(byte) 0x12, (byte) 0xd9, (byte) 0x6e, (byte) 0xa3, (byte) 0x75, (byte) 0x0b, (byte) 0xc8, (byte) 0x39
	};

	private static final byte[] KEY = {
		(byte) 0x8e, (byte) 0x24, (byte) 0xf1, (byte) 0x5a, (byte) 0x03, (byte) 0xb7, (byte) 0x69, (byte) 0xd2,
		(byte) 0x4c, (byte) 0x90, (byte) 0x1e, (byte) 0xa5, (byte) 0x77, (byte) 0x3b, (byte) 0xe8, (byte) 0x06
	};

	public byte[] getSalt() {
		return SALT.clone();
	}

	public byte[] getKey() {
		return KEY.clone();
	}
}
