/*
 * Platform codes stored as bytes 1, 2, 4, 8 and 16. fromOrdinal compares each code, widened to
 * int, with the given id and returns null on no match. validIdentfier is true only when that
 * lookup finds one of the five constants, which here is every constant, so for example 3 gives
 * false.
 */
package com.belvirix.imagefile;

public enum PlatformIdentifier {
	PlatformAndroid((byte)1),
	PlatformWindowsMoble((byte)2),
	PlatformiPhone((byte)4),
	PlatformSymbian((byte)8),
	PlatformBlackberry((byte)16);

    private final byte value;

    PlatformIdentifier(byte value) { this.value = value; }

    public byte getValue() { return value; }

    static public PlatformIdentifier fromOrdinal(int id) {
        for (PlatformIdentifier c : values()) {
            if (c.getValue() == id) {
                return c;
            }
        }
        return null;
    }
	
	static public boolean validIdentfier(byte identifier) {
		PlatformIdentifier id = PlatformIdentifier.fromOrdinal(identifier);
		
		return (
			id == PlatformAndroid ||
			id == PlatformWindowsMoble ||
			id == PlatformiPhone ||
			id == PlatformSymbian ||
			id == PlatformBlackberry);
	}
}
