/*
 * Maps device platforms to one-bit byte codes and back, and checks whether a raw byte is one of
 * the known codes.
 */
package com.belvirix.backup.imagefile;

public enum PlatformIdentifier {
	PlatformAndroid((byte) 0x01),
	PlatformWindowsMoble((byte) 0x02),
    PlatformiPhone((byte) 0x04),
    PlatformSymbian((byte) 0x08),
    PlatformBlackberry((byte) 0x10);

	private final byte value;

	PlatformIdentifier(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Matches on the byte code, not on the enum ordinal: fromOrdinal(4) returns PlatformiPhone,
	 * and a code such as 3 returns null.
	 */
	public static PlatformIdentifier fromOrdinal(int id) {
		for (PlatformIdentifier identifier : values()) {
			if (identifier.getValue() == id)
				return identifier;
		}
		return null;
	}

	/**
	 * Since the check lists all five constants, this is true exactly when fromOrdinal finds a
	 * match, that is, when its result is non-null.
	 */
	public static boolean validIdentfier(byte identifier) {
		PlatformIdentifier id = fromOrdinal(identifier);
		return (id == PlatformAndroid) || (id == PlatformWindowsMoble) || (id == PlatformiPhone) || (id == PlatformSymbian) || (id == PlatformBlackberry);
	}
}
