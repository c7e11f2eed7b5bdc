/*
 * Image flag values; each one except None is a distinct power of two.
 */
package com.belvirix.backup.imagefile;

public enum ImageFlags {
    None(0), Compression(1), EncryptionWithPassword(2), EncryptionWithKey(4);
	
	private int value;

	private ImageFlags(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Matches by value, not ordinal, and returns null when nothing matches, including combined
	 * values such as 3.
	 */
	public static ImageFlags fromOrdinal(int id) {
		for (ImageFlags imageFlag : values()) {
			if (imageFlag.getValue() == id) {
				return imageFlag;
			}
		}
		
		return null;
	}
}
